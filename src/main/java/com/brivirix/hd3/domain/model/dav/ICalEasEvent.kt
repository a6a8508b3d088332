/*
 * Holds one calendar event in the form used for EAS and iCalendar exchange, with helpers that turn
 * its fields into the string values those formats expect. Exception instances of a recurring event
 * are kept as nested objects of this same class. The all-day flag, availability, access level and
 * recurrence rules are read back as strings through the getters below.
 */
package com.brivirix.hd3.domain.model.dav

import com.brivirix.hd3.domain.model.dav.property.NiAuthor

data class ICalEasEvent(
    val subject: String?,
    val description: String?,
    val location: String?,
    val rRule: String? = null,
    val exRule: String? = null,
    val rDate: String? = null,
    val exDate: String? = null,
    val dtStart: Long,
    val dtEnd: Long?,
    val dtStamp: Long?,
    val duration: String?,
    val allDay: Boolean,
    val timezone: String?,
    val accessLevel: Int,
    val availability: Int,
    val owner: String?,
    val organizerName: String?,
    val organizerEmail: String?,
    var eventStatus: Int?,
    var color: String?,
    var uid: String? = null,
    var sequence: Int? = null,
    var eventUrl: String? = null,
    var categories: List<String>? = null,
    var lunar: Boolean? = false,
    var readOnlyEvent: Boolean? = null,
    var recurrenceId: String? = null,
    var originalInstanceTime: Long?,
    var originalAllDay: Boolean? = null,
    var exceptions: List<ICalEasEvent>? = null,
    var reminderList: List<EasReminderData>? = null,
    var attendeeList: List<EasAttendeeData>? = null,
    var attachments: List<EasAttachmentData>? = null,
    var extraProperties: String? = null,
    var responseComment: String?,
    var isRequestUpdate: Boolean = false,
    var method: String? = null,
    val niAuthor: NiAuthor? = null,
    var fakeEvent: Boolean = false,
    var isExceptionUpdate: Boolean = false,
    var removedAttendees: String? = null,
    var forwardAttendees: List<EasAttendeeData>? = null,
    var isForward: Boolean = false
) {

    // Stores the caller's list reference as is, replacing any earlier exceptions.
    fun setEasExceptions(exceptionEventItems: List<ICalEasEvent>) {
        this.exceptions = exceptionEventItems
    }

    fun getEasExceptions(): List<ICalEasEvent>? {
        return exceptions
    }

    // True gives "1" and false gives "0".
    val isAllDay: String
        get() = if (allDay) "1" else "0"

    fun getBusyStatus() = availability.convertEasBustStatus().toString()

    fun getSensitivity() = accessLevel.convertEasAccessLevel().toString()

    // Lines come out in the fixed order RRULE, EXRULE, RDATE, EXDATE, and null fields are skipped.
    // For example, rRule "FREQ=DAILY" plus an exDate gives two entries, "RRULE:FREQ=DAILY" then
    // "EXDATE:…". When all four fields are null the list is empty. Values are not checked, so an
    // empty string still adds a bare prefix.
    fun getRecurrences(): List<String> {
        val recurrence = mutableListOf<String>()
        rRule?.let {
            recurrence.add("RRULE:$it")
        }

        exRule?.let {
            recurrence.add("EXRULE:$it")
        }

        rDate?.let {
            recurrence.add("RDATE:$it")
        }

        exDate?.let {
            recurrence.add("EXDATE:$it")
        }

        return recurrence
    }

    fun hasRRule(): Boolean = rRule != null

    fun isMeeting(): Boolean {
        // A null list and an empty list both count as not a meeting.
        return attendeeList?.isNotEmpty() == true
    }

    fun isCancelled(): Boolean {
        // Status 2 means cancelled here, and setCanceled writes the same value, so the two must
        // change together.
        return eventStatus == 2
    }

    fun setCanceled() {
        eventStatus = 2
    }

    // Returns false whenever owner is null, even if organizerEmail is also null. Otherwise it is
    // an exact, case-sensitive string match.
    fun isOrganizer(): Boolean {
        if (owner == null) {
            return false
        }
        return if (owner == organizerEmail) {
            true
        } else {
            false
        }
    }
}
