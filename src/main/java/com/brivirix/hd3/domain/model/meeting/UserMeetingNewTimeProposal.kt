/*
 * Holds a proposed replacement start and end time for a meeting.
 */
package com.brivirix.hd3.domain.model.meeting

import com.brivirix.nfm.Time

data class UserMeetingNewTimeProposal(
    val startTime: Time,
    val endTime: Time,
)
