/*
 * Holds one local calendar event's timing and recurring-instance identity fields.
 */
package com.brivirix.hd3.domain.model

class CalDAVLocalEvent(
    val eventId: Long,
    val uid: String?,
    val dtStart: Long,
    val allDay: Boolean,
    val timeZone: String,
    val originalInstanceTime: Long,
    val originalAllDay: Boolean
)
