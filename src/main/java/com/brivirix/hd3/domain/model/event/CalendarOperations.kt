/*
 * Collects an ordered list of batch operations for one account. Two builders, one for normal
 * events and one for searched events, gather an event with its attendees, reminders, attachments,
 * extended properties and exceptions. `addSeparator` or `addSearchSeparator` appends the builder
 * to `events` and starts a fresh one. Most other calls append a standalone operation to `events`
 * at once, so the list keeps the order of the calls. `newException` must come before any
 * `*OnException` call, because those calls write into the exception builder that `newException`
 * last created.
 */
package com.brivirix.hd3.domain.model.event

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.AttendeeEntity
import com.brivirix.hd3.domain.entity.EventEntity
import com.brivirix.hd3.domain.model.event.BatchEventOperation.AddAttendee
import com.brivirix.hd3.domain.model.event.BatchEventOperation.BatchEvent
import com.brivirix.hd3.domain.model.event.BatchEventOperation.BatchEventSearch
import com.brivirix.hd3.domain.model.event.BatchEventOperation.DeleteAttendeeExceptOrganizer
import com.brivirix.hd3.domain.model.event.BatchEventOperation.DeleteById
import com.brivirix.hd3.domain.model.event.BatchEventOperation.DeleteEvent
import com.brivirix.hd3.domain.model.event.BatchEventOperation.DeleteExtendedProperty
import com.brivirix.hd3.domain.model.event.BatchEventOperation.ExtendedProperties
import com.brivirix.hd3.domain.model.event.BatchEventOperation.Reminder
import com.brivirix.hd3.domain.model.event.BatchEventOperation.UpdateAccessLevelById
import com.brivirix.hd3.domain.model.event.BatchEventOperation.UpdateAttachment
import com.brivirix.hd3.domain.model.event.BatchEventOperation.UpdateAttachmentWithEntity
import com.brivirix.hd3.domain.model.event.BatchEventOperation.UpdateCategories
import com.brivirix.hd3.domain.model.event.BatchEventOperation.UpdateDeleteDirty
import com.brivirix.hd3.domain.model.event.BatchEventOperation.UpdateResponseAdd
import com.brivirix.hd3.domain.model.event.BatchEventOperation.UpdateResponseUpdate
import com.brivirix.hd3.domain.model.event.BatchEventOperation.UpdatedExtendedProperty

class CalendarOperations(private val account: AccountEntity) {
    /**
     * The output list. Builders reach it only through the separator calls, while direct operations
     * are added at the moment they are called.
     */
    val events = mutableListOf<BatchEventOperation>()
    /**
     * Every non-search `new*` call writes into this builder until `addSeparator` or
     * `removeEventBuilder` replaces it.
     */
    private var batchEvent = createDefault()
    /**
     * After `newException`, this is the same object as the last entry in `batchEvent.exceptions`,
     * so later `*OnException` additions show up inside the parent.
     */
    private var exceptionBatchEvent = createDefault()
    private var batchSearchedEvent = createDefaultSearch()
    private var exceptionBatchSearchedEvent = createDefaultSearch()

    /**
     * Looks only at `events`, so data that sits in a builder but has not been separated yet still
     * counts as empty.
     */
    val isEmpty get() = events.isEmpty()

    /**
     * Replaces the event on the current normal builder; null is stored as given.
     */
    fun setEvent(event: EventEntity?) {
        batchEvent.event = event
    }

    fun setEventSearch(event: EventEntity?) {
        batchSearchedEvent.event = event
    }

    /**
     * A null attendee is ignored; `search` chooses which builder receives it.
     */
    fun newAttendee(attendeeCv: AttendeeEntity?, search: Boolean = false) {
        if (attendeeCv == null) {
            return
        }

        if (search) {
            batchSearchedEvent.attendees.add(attendeeCv)
        } else {
            batchEvent.attendees.add(attendeeCv)
        }
    }

    /**
     * A null `type` falls back to `Popup`, so `(15, null)` stores `Reminder(15, Popup)`.
     */
    fun newReminder(minutes: Long, type: EventReminderMethod?, search: Boolean = false) {
        if (search) {
            batchSearchedEvent.reminders.add(Reminder(minutes, type ?: EventReminderMethod.Popup))
        } else {
            batchEvent.reminders.add(Reminder(minutes, type ?: EventReminderMethod.Popup))
        }
    }

    fun newReminder(minutes: Long, search: Boolean = false) {
        if (search) {
            batchSearchedEvent.reminders.add(Reminder(minutes, EventReminderMethod.Popup))
        } else {
            batchEvent.reminders.add(Reminder(minutes, EventReminderMethod.Popup))
        }
    }

    fun newAttachment(attachment: AttachmentEntity?, search: Boolean = false) {
        if (attachment == null) {
            return
        }
        if (search) {
            batchSearchedEvent.attachment.add(attachment)
        } else {
            batchEvent.attachment.add(attachment)
        }
    }

    /**
     * A null key adds nothing; the property is stored with event id -1L, while the overload below
     * takes the id as a parameter.
     */
    fun newExtendedProperty(key: String?, value: String?, search: Boolean) {
        if (key == null) {
            return
        }
        if (search) {
            batchSearchedEvent.extendedProperties.add(ExtendedProperties(-1L, key, value))
        } else {
            batchEvent.extendedProperties.add(ExtendedProperties(-1L, key, value))
        }
    }

    fun newExtendedProperty(eventId: Long, key: String?, value: String?, search: Boolean = false) {
        if (key == null) {
            return
        }
        if (search) {
            batchSearchedEvent.extendedProperties.add(ExtendedProperties(eventId, key, value))
        } else {
            batchEvent.extendedProperties.add(ExtendedProperties(eventId, key, value))
        }
    }

    /**
     * Starts a new exception builder, attaches `event` to it and links it into the current
     * parent's exceptions before any further `*OnException` calls.
     */
    fun newException(event: EventEntity, search: Boolean = false) {
        if (search) {
            exceptionBatchSearchedEvent = createDefaultSearch()
            exceptionBatchSearchedEvent.event = event
            batchSearchedEvent.exceptions.add(exceptionBatchSearchedEvent)
        } else {
            exceptionBatchEvent = createDefault()
            exceptionBatchEvent.event = event
            batchEvent.exceptions.add(exceptionBatchEvent)
        }
    }

    /**
     * Adds to the exception created by the most recent `newException` with the same `search`
     * value.
     */
    fun newAttendeeOnException(attendeeCv: AttendeeEntity, search: Boolean) {
        if (search) {
            exceptionBatchSearchedEvent.attendees.add(attendeeCv)
        } else {
            exceptionBatchEvent.attendees.add(attendeeCv)
        }
    }

    fun newExtendedPropertyOnException(key: String, value: String, search: Boolean) {
        if (search) {
            exceptionBatchSearchedEvent.extendedProperties.add(ExtendedProperties(-1L, key, value))
        } else {
            exceptionBatchEvent.extendedProperties.add(ExtendedProperties(-1L, key, value))
        }
    }

    /**
     * Always writes to the non-search exception builder.
     */
    fun newAttachmentOnException(attachment: AttachmentEntity) {
        exceptionBatchEvent.attachment.add(attachment)
    }

    fun newReminderOnException(minute: Long, type: EventReminderMethod, search: Boolean) {
        if (search) {
            exceptionBatchSearchedEvent.reminders.add(Reminder(minute, type))
        } else {
            exceptionBatchEvent.reminders.add(Reminder(minute, type))
        }
    }

    fun newReminderOnException(minute: Long, search: Boolean) {
        if (search) {
            exceptionBatchSearchedEvent.reminders.add(Reminder(minute, EventReminderMethod.Popup))
        } else {
            exceptionBatchEvent.reminders.add(Reminder(minute, EventReminderMethod.Popup))
        }
    }

    /**
     * A null attendee returns before anything is added; otherwise an `AddAttendee` goes straight
     * into `events`, not into a builder.
     */
    fun updatedAttendee(attendee: AttendeeEntity?, eventId: Long, search: Boolean) {
        if (search) {
            events.add(AddAttendee(eventId, attendee ?: return))
        } else {
            events.add(AddAttendee(eventId, attendee ?: return))
        }
    }

    fun addDeleteAttendeeExceptOrganizer(eventId: Long) {
        events.add(DeleteAttendeeExceptOrganizer(eventId))
    }

    /**
     * Stamps the operation with the owning account's id, as `delete(eventId, calendarId,
     * serverId)` also does.
     */
    fun addDelete(eventId: Long, calendarId: Long, serverId: String?) {
        events.add(DeleteEvent(eventId, calendarId, serverId, account.id))
    }

    fun updateCategories(categories: String?, eventId: Long) {
        events.add(UpdateCategories(eventId, categories))
    }

    fun updateAccessLevel(accessLevel: Int, eventId: Long) {
        events.add(UpdateAccessLevelById(eventId, accessLevel))
    }

    /**
     * Null attachments are skipped; otherwise the operation is appended directly.
     */
    fun updatedAttachment(attachment: AttachmentEntity?, eventId: Long) {
        if (attachment == null) {
            return
        }

        events.add(UpdateAttachmentWithEntity(eventId, attachment))
    }

    /**
     * A null key adds nothing; the operation goes directly into `events`.
     */
    fun updatedExtendedProperty(key: String?, value: String?, eventId: Long, search: Boolean) {
        if (key == null) {
            return
        }

        events.add(UpdatedExtendedProperty(eventId, key, value))
    }

    fun delete(eventId: Long) {
        events.add(DeleteById(eventId))
    }

    fun delete(eventId: Long, calendarId: Long, serverId: String?) {
        events.add(DeleteEvent(eventId, calendarId, serverId, account.id))
    }

    fun deleteExtendedProperty(eventId: Long, key: String) {
        events.add(DeleteExtendedProperty(eventId, key))
    }

    /**
     * Empties the list and replaces all four builders, so nothing collected earlier survives.
     */
    fun clear() {
        events.clear()
        batchEvent = createDefault()
        exceptionBatchEvent = createDefault()
        batchSearchedEvent = createDefaultSearch()
        exceptionBatchSearchedEvent = createDefaultSearch()
    }

    fun updateRemove(eventId: Long) {
        events.add(UpdateDeleteDirty(eventId))
    }

    fun addResponse(op: UpdateResponseAdd) {
        events.add(op)
    }

    fun updatedAttachmentWithAttachmentId(op: UpdateAttachment) {
        events.add(op)
    }

    fun updateEvent(op: UpdateResponseAdd) {
        events.add(op)
    }

    fun updateEvent(op: UpdateResponseUpdate) {
        events.add(op)
    }

    /**
     * Discards the pending normal builder and its exception without appending them; the search
     * builders are left untouched.
     */
    fun removeEventBuilder() {
        batchEvent = createDefault()
        exceptionBatchEvent = createDefault()
    }

    /**
     * Appends the builder even when no event was set, then starts a new one; `exceptionBatchEvent`
     * keeps pointing at the exception inside the appended builder.
     */
    fun addSeparator() {
        events.add(batchEvent)
        batchEvent = createDefault()
    }

    /**
     * The search counterpart of `addSeparator`; the search exception reference is not reset here.
     */
    fun addSearchSeparator() {
        events += batchSearchedEvent
        batchSearchedEvent = createDefaultSearch()
    }

    /**
     * Each new builder carries this instance's account.
     */
    private fun createDefault(): BatchEvent = BatchEvent().apply {
        this.account = this@CalendarOperations.account
    }

    private fun createDefaultSearch(): BatchEventSearch = BatchEventSearch().apply {
        this.account = this@CalendarOperations.account
    }
}
