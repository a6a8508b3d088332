/*
 * Declares a read-only alert view that repeats all ten CalendarAlertsEntity fields and appends
 * event details: title, location, all-day, rRule, alarm flag, calendar id and color.
 */
package com.brivirix.hd3.domain.entity

interface CalendarInstanceAlertsEntity {
    val id: Long
    val begin: Long
    val end: Long
    val alarmTime: Long
    val creationTime: Long
    val receivedTime: Long
    val notifyTime: Long
    val state: Long
    val minutes: Long?
    val eventId: Long

    // Append below
    val title: String?
    val eventLocation: String?
    val allDay: Boolean
    val rRule: String?
    val hasAlarm: Boolean
    val calendarId: Long
    val calendarColor: Long?
}
