/*
 * Declares the calendar meeting contract: reading proposed-time and on-behalf details from
 * iCalendar text, parsing raw bytes into an ICalResult, and sending a meeting response mail for an
 * account's message.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.ICalResult
import com.brivirix.hd3.domain.model.MeetingResponseRequest
import com.brivirix.hd3.domain.model.NewTimeProposeAndBehalfInfo

interface ICalendarMeetingManager {
    fun getNewTimeProposeAndBehalfInfoFromICalMeeting(iCalData: String): NewTimeProposeAndBehalfInfo
    fun sendMeetingResponseMail(
        account: AccountEntity,
        message: MessageEntity,
        request: MeetingResponseRequest,
        trackingFlags: Int,
        sensitivity: Int,
        iCalMeetingResponse: Boolean
    )
    /**
     * The nullable return means a parse can yield no result, and callers must handle null.
     */
    fun parseICalMeetingToICalResult(data: ByteArray): ICalResult?
}
