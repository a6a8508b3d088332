/*
 * Pure mapping functions with no state. Each takes a calendar-store value (an attendee status as
 * text or number, or an event availability) and picks an Exchange value through a when, falling
 * back to a fixed default for anything unmatched. The response-type and busy-status numbers kept
 * at the end are separate scales, so one function's result cannot stand in for another's.
 */
package com.brivirix.hd3.engine.utils

import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.AttendeesColumns.Companion.ATTENDEE_STATUS_ACCEPTED
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.AttendeesColumns.Companion.ATTENDEE_STATUS_DECLINED
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.AttendeesColumns.Companion.ATTENDEE_STATUS_TENTATIVE
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.EventsColumns.Companion.AVAILABILITY_FREE
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.EventsColumns.Companion.AVAILABILITY_OUT_OF_OFFICE
import com.brivirix.hd3.domain.entity.consts.ExchangeCalendarContract.EventsColumns.Companion.AVAILABILITY_TENTATIVE
import com.brivirix.hd3.domain.status.MeetingRequestResponseStatus

/**
 * Conversions between the calendar store's attendee statuses and availability and the values of
 * the Exchange protocols (meeting responses, response types, busy statuses).
 */
object CalendarUtils {
    /** A user's answer as MeetingResponse sends it: 1 accepted, 2 tentative, 3 declined (also a deleted meeting), 0 none. */
    fun convertToEasUserResponse(attendeeStatus: String?, isDeleted: Boolean): Int = when {
        // A deleted meeting counts as declined whatever status is stored, so this check comes
        // before the status is read.
        isDeleted -> MeetingRequestResponseStatus.MEETING_REQUEST_DECLINED
        else -> when (attendeeStatus?.toIntOrNull()) {
            ATTENDEE_STATUS_ACCEPTED -> MeetingRequestResponseStatus.MEETING_REQUEST_ACCEPTED
            ATTENDEE_STATUS_TENTATIVE -> MeetingRequestResponseStatus.MEETING_REQUEST_TENTATIVE
            ATTENDEE_STATUS_DECLINED -> MeetingRequestResponseStatus.MEETING_REQUEST_DECLINED
            else -> MeetingRequestResponseStatus.MEETING_REQUEST_NOT_RESPONDED
        }
    }

    /** "1" or "true" (any case) is true, "0" or "false" false; anything else gives [defaultValue]. */
    fun convertToBoolean(value: String?, defaultValue: Boolean): Boolean = when (value?.lowercase()) {
        "1", "true" -> true
        "0", "false" -> false
        else -> defaultValue
    }

    /** An attendee's status as an Exchange response type: 2 tentative, 3 accepted, 4 declined, 5 not responded. */
    fun responseTypeFromAttendeeStatus(attendeeStatus: Int): Int = when (attendeeStatus) {
        // Any attendee status other than these three becomes RESPONSE_NOT_RESPONDED.
        ATTENDEE_STATUS_ACCEPTED -> RESPONSE_ACCEPT
        ATTENDEE_STATUS_DECLINED -> RESPONSE_DECLINE
        ATTENDEE_STATUS_TENTATIVE -> RESPONSE_TENTATIVE
        else -> RESPONSE_NOT_RESPONDED
    }

    /**
     * The busy status an invitation shows for an attendee (0 free, 1 tentative, 2 busy, 3 out of
     * office): free once declined, tentative until accepted, then the event's own availability.
     */
    fun calculateInviteCalBusyStatus(availability: Int, attendeeStatus: Int): Int = when (attendeeStatus) {
        // Example: with availability out of office, a declined attendee gives 0, an accepted one
        // gives 3, and any other attendee status gives 1 whatever the availability.
        ATTENDEE_STATUS_DECLINED -> BUSY_STATUS_FREE
        // Only an accepted attendee takes on the event's availability; availability values other
        // than free, tentative and out of office, busy included, map to busy.
        ATTENDEE_STATUS_ACCEPTED -> when (availability) {
            AVAILABILITY_FREE -> BUSY_STATUS_FREE
            AVAILABILITY_TENTATIVE -> BUSY_STATUS_TENTATIVE
            AVAILABILITY_OUT_OF_OFFICE -> BUSY_STATUS_OUT_OF_OFFICE
            else -> BUSY_STATUS_BUSY
        }
        else -> BUSY_STATUS_TENTATIVE
    }

    /**
     * Response-type numbers used only by responseTypeFromAttendeeStatus; they are private, so
     * callers see only the converted Int.
     */
    private const val RESPONSE_TENTATIVE = 2
    private const val RESPONSE_ACCEPT = 3
    private const val RESPONSE_DECLINE = 4
    private const val RESPONSE_NOT_RESPONDED = 5
    /**
     * Busy-status numbers returned by calculateInviteCalBusyStatus, on a 0-3 scale separate from
     * the response types above.
     */
    private const val BUSY_STATUS_FREE = 0
    private const val BUSY_STATUS_TENTATIVE = 1
    private const val BUSY_STATUS_BUSY = 2
    private const val BUSY_STATUS_OUT_OF_OFFICE = 3
}
