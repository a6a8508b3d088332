/*
 * Converts iCalendar text into ICalEasEvent lists and back, and derives a recurrence identifier
 * from start time, all-day flags, time zone and original instance time.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.dav.ICalEasEvent

interface ICalendarManager {
    fun parseICalendar(icaData: String, account: String, isNew: Boolean): List<ICalEasEvent>
    fun easToICalendar(event: ICalEasEvent, account: String): String?
    fun getICalEasEventRecurrenceId(
        dtStart: Long,
        allDay: Boolean,
        timeZone: String?,
        originalInstanceTime: Long?,
        originalAllDay: Boolean
    ): String?
}
