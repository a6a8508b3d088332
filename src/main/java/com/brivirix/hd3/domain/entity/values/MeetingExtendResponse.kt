/*
 * Holds mutable meeting-response state: send permission, a proposed new time range with its zone,
 * a comment, a timestamp and a status code. clear() restores the constructor defaults, set()
 * copies every field from another instance, and the status code drives the cancel and organizer
 * checks.
 */
package com.brivirix.hd3.domain.entity.values

import java.time.LocalDateTime

data class MeetingExtendResponse(
    var canSendMail: Boolean = true,
    var newTimeProposalStartTime: LocalDateTime? = null,
    var newTimeProposalEndTime: LocalDateTime? = null,
    var timeZone: String? = null,
    var comment: String? = null,
    var timeStamp: Long = 0,
    var meetingStatus: Int = 0
) {
    fun clear() {
        canSendMail = true
        newTimeProposalStartTime = null
        newTimeProposalEndTime = null
        timeZone = null
        comment = null
        timeStamp = 0L
        meetingStatus = 0
    }

    /**
     * Copies in place, so holders of this instance see the new values.
     */
    fun set(response: MeetingExtendResponse) {
        canSendMail = response.canSendMail
        newTimeProposalStartTime = response.newTimeProposalStartTime
        newTimeProposalEndTime = response.newTimeProposalEndTime
        timeZone = response.timeZone
        comment = response.comment
        timeStamp = response.timeStamp
        meetingStatus = response.meetingStatus
    }

    // Meeting status values 7 and 15 mark a canceled meeting.
    val isCanceledMeeting: Boolean
        get() = when (meetingStatus) {
            7,
            15 -> true
            else -> false
        }
    fun isOneAttendeeIsAOrganizer(): Boolean = meetingStatus == 1

    companion object {
        /**
         * Its fields are var, so changing this instance affects every user.
         */
        val DEFAULT = MeetingExtendResponse()
    }
}
