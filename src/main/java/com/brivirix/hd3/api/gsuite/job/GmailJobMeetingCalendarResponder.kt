/*
 * Sends the user's meeting response for a locally stored event to Google Calendar. runInternal
 * looks up the event's server id and builds an attendee entry for the account with the mapped
 * status and optional comment. It then patches the event's attendee list, asking Google to notify
 * all guests unless the response info says not to.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import android.text.TextUtils

import com.google.api.services.calendar.model.Event
import com.google.api.services.calendar.model.EventAttendee
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.model.CalendarId
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.MeetingResponseInfo
import com.brivirix.hd3.domain.repository.CalendarRepository
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException

import java.io.IOException

class GmailJobMeetingCalendarResponder(
    context: Context,
    notifier: CommandNotifier,
    private val calendarId: CalendarId,
    private val responseInfo: MeetingResponseInfo,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {
    private val calendarRepo: CalendarRepository = factory.calendarRepository

    @Throws(
        IOException::class,
        AuthenticationFailedException::class,
        GoogleResponseException::class
    )
    override suspend fun runInternal(account: AccountEntity): Int {
        val service = this.createCalendar(account)

        val serverId = calendarRepo.getEventServerId(responseInfo.eventId)
        val attendee = EventAttendee()

        attendee.email = account.emailAddress

        // Only 1, 2 and 3 are mapped; any other value leaves responseStatus unset on the new
        // attendee.
        when (responseInfo.response) {
            1 -> attendee.responseStatus = "accepted"
            2 -> attendee.responseStatus = "tentative"
            3 -> attendee.responseStatus = "declined"
        }

        if (!TextUtils.isEmpty(responseInfo.comment)) {
            attendee.comment = responseInfo.comment
        }

        // The patch body carries only the attendee list, so no other event fields are sent.
        val event = Event()
        // The current list is read first because a patch replaces the whole attendees array.
        // Entries matching the account address, ignoring case, are dropped and the new one
        // appended, so the account appears once, at the end.
        val currentAttendees = service.events().get(calendarId.id, serverId).execute().attendees.orEmpty()
        event.attendees = currentAttendees.filterNot {
            it.email.equals(account.emailAddress, ignoreCase = true)
        } + attendee

        val response = service.events().patch(calendarId.id, serverId, event)

        // When doNotSendResponse is set, sendUpdates stays unset and the service's default
        // notification behaviour applies.
        if (!responseInfo.doNotSendResponse) {
            response.sendUpdates = "all"
        }

        response.execute()

        return 0
    }
}
