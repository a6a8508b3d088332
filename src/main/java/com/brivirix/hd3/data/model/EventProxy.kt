/*
 * Turns an untyped events query row into an EventEntity that is also the ViewEvents row and the
 * event and exception element values. ofColumns reads 73 positional values and casts each to Long?
 * or String?. It then narrows the INTEGER flags to Int? and copies everything into a fresh proxy.
 * The getters at the end expose some fields under the second spelling another interface uses.
 * Nothing here writes a row back.
 */
package com.brivirix.hd3.data.model

import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.entity.EventEntity
import com.brivirix.hd3.domain.entity.ViewEventsEntity
import com.brivirix.hd3.domain.repository.EventElementValue
import com.brivirix.hd3.domain.repository.ExceptionElementValue

/**
 * Plain mutable holder of one event (a row of Events or EventsSearch) implementing [EventEntity];
 * [id] and [calendarId] are NO_ID until the event is stored. Read from the ViewEvents view, it is
 * also the view's row ([ViewEventsEntity]).
 */
class EventProxy : EventEntity, ViewEventsEntity, EventElementValue, ExceptionElementValue {
    /**
     * id and calendarId start at NO_ID; the non-null Long flags default to 0 and are the columns
     * ofColumns forces with !!.
     */
    override var id: Long = Entity.NO_ID
    override var syncId: String? = null
    override var dirty: Long? = null
    override var mutators: String? = null
    override var lastSynced: Long? = null
    override var calendarId: Long = Entity.NO_ID
    override var title: String? = null
    override var eventLocation: String? = null
    override var description: String? = null
    override var eventColor: Int? = null
    /**
     * Held as Int, but the query delivers this column as text, so ofColumns parses it.
     */
    override var eventColorKey: Int? = null
    override var status: Long? = null
    override var selfAttendeeStatus: Int? = null
    override var dtStart: Long? = null
    override var dtEnd: Long? = null
    override var eventTimezone: String? = null
    override var duration: String? = null
    override var allDay: Int? = null
    override var accessLevel: Int? = null
    override var availability: Int? = null
    override var hasAlarm: Long = 0
    override var hasExtendedProperties: Long = 0
    override var rrule: String? = null
    override var rdate: String? = null
    override var exrule: String? = null
    override var exdate: String? = null
    override var originalId: Long? = null
    override var originalSyncId: String? = null
    override var originalInstanceTime: Long? = null
    override var originalAllDay: Int? = null
    override var lastDate: Long? = null
    override var hasAttendeeData: Long = 0
    override var guestsCanModify: Long = 0
    override var guestsCanInviteOthers: Long = 0
    override var guestsCanSeeGuests: Long = 0
    override var organizer: String? = null
    override var isOrganizer: Long? = null
    override var deleted: Int? = null
    override var reconcileDirty: Long = 0
    override var reconcileId: String? = null
    override var eventEndTimezone: String? = null
    override var customAppPackage: String? = null
    override var customAppUri: String? = null
    override var uid2445: String? = null
    override var hasAttachment: Long? = null
    override var disallowNewTimeProposal: Int? = null
    override var responseRequested: Int? = null
    override var appointmentReplyTime: Long? = null
    override var categories: String? = null
    override var onlineMeetingConfLink: String? = null
    override var onlineMeetingExternalLink: String? = null
    override var onlineMeetingFlags: Long? = null
    override var onlineMeetingConfExtraData: String? = null
    override var syncFlags: Int? = null
    override var bodyType: Int? = null
    override var localChangeFlags: Long? = null
    override var snippet: String? = null
    override var customUid: String? = null
    override var etag: String? = null
    override var eventSavedTimezone: String? = null
    override var flags: Int? = null
    override var extraUserAction: String? = null
    override var extendJsonData: String? = null
    override var syncData1: String? = null
    override var syncData2: String? = null
    override var syncData3: String? = null
    override var syncData4: String? = null
    override var syncData5: String? = null
    override var syncData6: String? = null
    override var syncData7: String? = null
    override var syncData8: String? = null
    override var syncData9: String? = null
    override var syncData10: String? = null
    override var originalEventDtStart: Long? = null
    override var originalEventDtEnd: Long? = null
    override var sequence: String? = null
    /**
     * These aliases forward to the stored fields and hold nothing themselves, so setting dtStart,
     * dtEnd, eventColorKey or eventSavedTimezone changes dtstart, dtend, eventColorIndex or
     * eventSavedTimeZone too.
     */
    override val dtstart: Long? get() = dtStart
    override val dtend: Long? get() = dtEnd
    override val eventColorIndex: Int? get() = eventColorKey
    override val eventSavedTimeZone: String? get() = eventSavedTimezone

    companion object {
        /**
         * An event as the event queries select it: the 73 columns of the Events tables in table
         * order, from _id to lastSynced. Flags stored as INTEGER become the entity's Int fields.
         */
        fun ofColumns(column: Array<out Any?>): EventProxy {
            // Plain casts with no conversion: a value of another boxed type throws
            // ClassCastException, and an array shorter than the highest index read throws
            // ArrayIndexOutOfBoundsException.
            fun long(index: Int) = column[index] as Long?
            fun text(index: Int) = column[index] as String?
            return EventProxy().apply {
                // Indices follow the query's column order, not the field order above; for example,
                // description is column 2 and eventLocation column 3. Moving a column in the query
                // means renumbering it here.
                id = long(0)!!; title = text(1); description = text(2); eventLocation = text(3)
                // toInt keeps the low 32 bits, so a color stored as Long 4294901760 (0xFFFF0000)
                // becomes Int -65536 with the same bits. toIntOrNull turns "12" into 12, but an
                // empty, non-numeric or null key becomes null instead of throwing.
                eventColor = long(4)?.toInt(); eventColorKey = text(5)?.toIntOrNull(); status = long(6)
                selfAttendeeStatus = long(7)?.toInt(); dtStart = long(8); dtEnd = long(9); duration = text(10)
                eventTimezone = text(11); eventEndTimezone = text(12); allDay = long(13)?.toInt()
                // hasAlarm, hasExtendedProperties, hasAttendeeData, calendarId, reconcileDirty and
                // the three guest flags use !!, so a NULL in any of them throws
                // NullPointerException and aborts the whole event.
                accessLevel = long(14)?.toInt(); availability = long(15)?.toInt(); hasAlarm = long(16)!!
                hasExtendedProperties = long(17)!!; rrule = text(18); rdate = text(19); exrule = text(20)
                exdate = text(21); originalSyncId = text(22); originalId = long(23); originalInstanceTime = long(24)
                originalAllDay = long(25)?.toInt(); lastDate = long(26); hasAttendeeData = long(27)!!
                calendarId = long(28)!!; reconcileDirty = long(29)!!; reconcileId = text(30)
                guestsCanInviteOthers = long(31)!!; guestsCanModify = long(32)!!; guestsCanSeeGuests = long(33)!!
                organizer = text(34); isOrganizer = long(35); customAppPackage = text(36); customAppUri = text(37)
                uid2445 = text(38); hasAttachment = long(39); disallowNewTimeProposal = long(40)?.toInt()
                responseRequested = long(41)?.toInt(); appointmentReplyTime = long(42); categories = text(43)
                onlineMeetingConfLink = text(44); onlineMeetingFlags = long(45); onlineMeetingConfExtraData = text(46)
                onlineMeetingExternalLink = text(47); syncFlags = long(48)?.toInt(); bodyType = long(49)?.toInt()
                localChangeFlags = long(50); snippet = text(51); customUid = text(52); etag = text(53)
                eventSavedTimezone = text(54); flags = long(55)?.toInt(); extraUserAction = text(56)
                extendJsonData = text(57); syncData1 = text(58); syncData2 = text(59); syncData3 = text(60)
                syncData4 = text(61); syncData5 = text(62); syncData6 = text(63); syncData7 = text(64)
                // The sync bookkeeping fields, declared first in the class, are read from the last
                // four columns, after deleted.
                syncData8 = text(65); syncData9 = text(66); syncData10 = text(67); deleted = long(68)?.toInt()
                syncId = text(69); dirty = long(70); mutators = text(71); lastSynced = long(72)
            }
        }
    }
}
