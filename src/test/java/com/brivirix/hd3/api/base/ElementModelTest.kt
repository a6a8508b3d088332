/*
 * Robolectric tests of the AirSync element model. One builds a Sync tree through an
 * AbstractEasConverter subclass and reads it back through the element fields. The other builds
 * CalendarProperties and checks what reaches the EventExtraInfo and the Recurrence element.
 */
package com.brivirix.hd3.api.base

import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement.CalendarProperties
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.StatusElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.TypeElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.RecurrenceElement
import com.brivirix.hd3.api.imap.worker.converter.AbstractEasConverter
import com.brivirix.hd3.domain.model.NoteExtraInfo
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.model.event.EventExtraInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ElementModelTest {

    /** Notes as the IMAP notes worker turns them into a Sync element. */
    private class NotesConverter : AbstractEasConverter<String>("notes-1", ClassElement.NOTES) {
        /**
         * Each item string becomes an Add whose ServerId is the item, with a subject and body
         * built from it and a NoteExtraInfo of 7, which the test reads back as historyId.
         */
        override fun getCommandAdds(items: MutableList<String>?): Array<AddElement>? = items?.map {
            val notes = ApplicationDataElement.NotesProperties.createInstance(
                null, null, "subject $it", "20240501T100000Z", null, NoteExtraInfo(7)
            )
            // syncClass comes from the ClassElement.NOTES given to the base constructor.
            AddElement.createInstance(
                syncClass.value(), ServerId(it), null, StatusElement.SUCCESS.value(),
                ApplicationDataElement.createInstance(notes, "body $it", "1"), false
            )
        }?.toTypedArray()

        /**
         * No changes, so the collection's Change list is expected to be null.
         */
        override fun getCommandChanges(items: MutableList<String>?): Array<ChangeElement>? = null

        /**
         * One Delete per item, carrying only its ServerId.
         */
        override fun getCommandDeletes(items: MutableList<String>?): Array<DeleteElement>? =
            items?.map { DeleteElement.createInstance(ServerId(it)) }?.toTypedArray()
    }

    @Test
    fun syncTreeBuiltByConverterReadsBack() {
        // Adds a and b, passes no changes and deletes c.
        val sync: SyncElement = NotesConverter().execute(listOf("a", "b"), null, listOf("c"), true)

        // single() fails the test unless exactly one collection was built.
        val collection = SyncElement.getCollections(sync).mCollection.single()
        assertEquals("notes-1", collection.mCollectionId.value())
        // The class element reads back NOTES as "Notes".
        assertEquals("Notes", collection.mClass.value())
        assertEquals(StatusElement.SUCCESS.enumValue(), collection.mStatus.enumValue())
        assertNotNull(collection.mMoreAvailable)
        // Null, not an empty list, because getCommandChanges returned null.
        assertNull(collection.mCommands.mChange)

        val adds = collection.mCommands.mAdd
        // The adds keep the order of the input list.
        assertEquals(listOf("a", "b"), adds.map { it.mServerId.value() })
        val data = adds[0].mApplicationData
        assertEquals("subject a", data.mNotes.mSubject.value())
        // The 7 given to NoteExtraInfo comes back as historyId.
        assertEquals(7L, data.mNotes.mExtraInfo.historyId)
        assertEquals("body a", data.mBody.mData.value())
        // The body was built with "1", which reads back as TypeElement.PLAIN.
        assertEquals(TypeElement.PLAIN.enumValue(), data.mBody.mType.enumValue())
        // Only c was deleted, so there is exactly one Delete.
        assertEquals("c", collection.mCommands.mDelete.single().mServerId.value())
    }

    @Test
    fun calendarPropertiesHandRecurrenceUidAndOrganizerToTheExtraInfo() {
        val recurrence = RecurrenceElement.createInstance(listOf("RRULE:FREQ=MONTHLY;BYDAY=-1FR;COUNT=5"))
        // Of these positional arguments, the checks below read the body "notes", the sensitivity,
        // the recurrence and the EventExtraInfo passed last, where the recurrence rules, uid and
        // organizer email are found.
        val properties = CalendarProperties.createInstance(
            true, "0", null, "notes", "2", null, "20240501T090000Z", "20240501T100000Z", null, "Room 1",
            "1", "boss@example.com", "Boss", recurrence, null, "2", "20240501T090000Z", "Review", "UTC",
            "uid-1", null, null, null, null, null, null, null, EventExtraInfo("UTC")
        )

        // EventToICalendarConverter reads these from the extra info, not from the elements.
        val extra = properties.mEventExtraInfo
        // The rule list reaches the extra info unchanged.
        assertEquals(listOf("RRULE:FREQ=MONTHLY;BYDAY=-1FR;COUNT=5"), extra.recurrenceRules)
        assertEquals("uid-1", extra.uid)
        assertEquals("boss@example.com", extra.organizationEmail)
        // Monthly on the last Friday: type 3, Friday's bit 32, week 5 for "last".
        assertEquals("3", recurrence.mType.value())
        assertEquals("32", recurrence.mDayOfWeek.value())
        assertEquals("5", recurrence.mWeekOfMonth.value())
        // Occurrences is the rule's COUNT, also 5, separate from the week-of-month 5 above.
        assertEquals("5", recurrence.mOccurrences.value())
        // The sensitivity was passed as "2" and reads back as the enum value 2.
        assertEquals(2, properties.mSensitivity.enumValue())
        // The body string is kept as it was given.
        assertEquals("notes", properties.mBody.value())
    }
}
