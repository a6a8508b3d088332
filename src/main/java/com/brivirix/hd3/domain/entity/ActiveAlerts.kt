/*
 * Gives a read-only view of a calendar alert, joining the alert's state and alarm time with its
 * event's timing, title, attendee status and calendar details.
 */
package com.brivirix.hd3.domain.entity

interface ActiveAlerts {
    val id: Long
    val eventId: Long
    val state: Long
    val alarmTime: Long
    val minutes: Long?
    val begin: Long
    val end: Long
    val title: String?
    val eventLocation: String?
    val selfAttendeeStatus: Long
    val allDay: Boolean
    val snippet: String?
    val calendarId: Long
    val shareFlags: Long
    val accessLevel: Long
    /**
     * These account-related keys are nullable, unlike calendarId, so an alert can lack them.
     */
    val mailboxKey: Long?
    val categories: String?
    val accountKey: Long?
    val rrule: String?
    val organizer: String?
    val accountName: String?
}
