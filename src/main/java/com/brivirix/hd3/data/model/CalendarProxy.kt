/*
 * Builds a CalendarEntity from an untyped query row. ofColumns reads 32 values by fixed position,
 * casts each to Long? or String?, and copies them into a fresh CalendarProxy. Nothing here writes
 * a row back. Non-null Long fields default to 0 and nullable ones to null until ofColumns or a
 * caller sets them.
 */
package com.brivirix.hd3.data.model

import com.brivirix.hd3.domain.entity.CalendarEntity
import com.brivirix.hd3.domain.entity.Entity

/**
 * Plain mutable holder of one calendar (a Calendars row) implementing [CalendarEntity]; [id] is
 * NO_ID until the calendar is stored.
 */
class CalendarProxy : CalendarEntity {
    override var id: Long = Entity.NO_ID
    override var accountName: String? = null
    override var accountType: String? = null
    override var syncId: String? = null
    override var mailboxKey: Long? = null
    override var accountKey: Long? = null
    override var capabilities: Long? = null
    override var dirty: Long? = null
    override var mutators: String? = null
    override var name: String? = null
    override var calendarDisplayName: String? = null
    override var calendarColor: Long? = null
    override var calendarColorIndex: String? = null
    override var calendarAccessLevel: Long? = null
    /**
     * The non-null Long fields (visible, sync_events, canOrganizerRespond, deleted, shareFlags,
     * extraFlags) are exactly the ones ofColumns unwraps with !!, so a NULL in any of those
     * columns makes the read throw instead of giving 0.
     */
    override var visible: Long = 0
    override var sync_events: Long = 0
    override var calendarLocation: String? = null
    override var calendarTimezone: String? = null
    override var ownerAccount: String? = null
    override var isPrimary: Long? = null
    override var canOrganizerRespond: Long = 0
    override var canModifyTimeZone: Long? = null
    override var canPartiallyUpdate: Long? = null
    override var maxReminders: Long? = null
    override var allowedReminders: String? = null
    override var allowedAvailability: String? = null
    override var allowedAttendeeTypes: String? = null
    override var deleted: Long = 0
    override var shareFlags: Long = 0
    override var sharerName: String? = null
    override var sharerEmailAddress: String? = null
    override var extraFlags: Long = 0

    companion object {
        /** A calendar as the calendar queries select it: the 32 columns of Calendars in table order. */
        fun ofColumns(column: Array<out Any?>): CalendarProxy {
            // Both helpers are plain casts with no conversion. An Int or a String where a Long is
            // expected throws ClassCastException, and an index past the array's end throws
            // ArrayIndexOutOfBoundsException.
            fun long(index: Int) = column[index] as Long?
            fun text(index: Int) = column[index] as String?
            return CalendarProxy().apply {
                // Positions follow the query's select list, so moving or adding a column there
                // means renumbering here. For example, column[0] = 7L gives id 7, and a null in
                // column 0 throws NullPointerException.
                id = long(0)!!; accountName = text(1); accountType = text(2); syncId = text(3); mailboxKey = long(4)
                accountKey = long(5); capabilities = long(6); dirty = long(7); mutators = text(8); name = text(9)
                calendarDisplayName = text(10); calendarColor = long(11); calendarColorIndex = text(12)
                // visible and sync_events are forced with !!, so a stored NULL aborts the whole
                // calendar rather than defaulting to 0.
                calendarAccessLevel = long(13); visible = long(14)!!; sync_events = long(15)!!
                calendarLocation = text(16); calendarTimezone = text(17); ownerAccount = text(18); isPrimary = long(19)
                canOrganizerRespond = long(20)!!; canModifyTimeZone = long(21); canPartiallyUpdate = long(22)
                maxReminders = long(23); allowedReminders = text(24); allowedAvailability = text(25)
                allowedAttendeeTypes = text(26); deleted = long(27)!!; shareFlags = long(28)!!; sharerName = text(29)
                sharerEmailAddress = text(30); extraFlags = long(31)!!
            }
        }
    }
}
