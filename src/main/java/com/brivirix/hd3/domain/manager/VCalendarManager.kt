/*
 * Declares parsing iCalendar meeting text into event info and sending a meeting response mail for
 * a message with tracking flags, sensitivity and an iCalendar-response flag.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.MeetingResponseRequest
import com.brivirix.hd3.domain.model.VEventInfo

interface VCalendarManager {

    fun parserICalendarInfo(meetingInfo: String): VEventInfo

    fun sendMeetingResponseMail(
        account: AccountEntity,
        message: MessageEntity,
        request: MeetingResponseRequest,
        trackingFlags: Int,
        sensitivity: Int,
        iCalMeetingResponse: Boolean
    )
}
