/*
 * Sends the user's reply to a meeting invitation by setting their attendee status on the matching
 * event in the primary Google Calendar. runInternal reads the UID from the stored message's packed
 * meeting info and builds a list query filtered by that iCalUID. execute pages through the
 * results, picks the parent event and patches it, or one occurrence of it. When execute returns 2
 * the reply goes out by mail instead.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import android.text.TextUtils
import com.google.api.services.calendar.Calendar
import com.google.api.services.calendar.model.Event
import com.google.api.services.calendar.model.EventAttendee
import com.google.api.services.calendar.model.Events
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.manager.VCalendarManager
import com.brivirix.hd3.domain.model.MeetingResponseRequest
import com.brivirix.hd3.domain.repository.MessageRepository
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException
import com.brivirix.hd3.utils.PackedString
import com.brivirix.nfm.Time
import java.io.IOException

class GmailJobMeetingMailResponder(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory,
    private val request: MeetingResponseRequest
) : AbstractJob(context, notifier, factory) {

    private val messageRepo: MessageRepository = factory.messageRepository
    private val calendarManager: VCalendarManager = factory.vCalendarManager

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, IOException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        val calendar = createCalendar(account)
        val response = request.mResponse
        var message: String? = null

        val messageId = request.mMessageId
        val c = messageRepo.getMessage(messageId)
        if (c == null) {
            LogTimber.tag("meetingResponse").w("message not found")
            // A missing message, meeting info or UID ends the job with 2 before any calendar call,
            // and no mail fallback is used.
            return 2
        }

        if (request.mMeetingMessage != null) {
            message = request.mMeetingMessage.comment
        }


        val meetingInfo = c.meetingInfo
        if (TextUtils.isEmpty(meetingInfo)) {
            LogTimber.tag("meetingResponse").w("meetingInfo not found")
            return 2
        }

        val meetingInfoPackedString = PackedString(meetingInfo)
        val uid = meetingInfoPackedString["UID"]
        if (TextUtils.isEmpty(uid)) {
            LogTimber.tag("meetingResponse").w("uid not found")
            return 2
        }

        val queryEvents = calendar
            .events()
            .list("primary")
        queryEvents.iCalUID = uid

        val result = execute(
            account,
            calendar,
            response,
            message,
            meetingInfoPackedString,
            uid,
            queryEvents
        )

        // Only execute's result 2, meaning no event was found, switches to sending the reply by
        // mail; the job then reports 0.
        if (result == 2) {
            // Fallback
            calendarManager.sendMeetingResponseMail(account, c, request, 0, 0, false)
            return 0
        }

        return result
    }

    @Throws(IOException::class)
    private fun execute(
        account: AccountEntity,
        calendar: Calendar,
        response: Int,
        message: String?,
        info: PackedString,
        uid: String,
        request: Calendar.Events.List
    ): Int {

        request.setMaxResults(150)

        var loopCount = 0
        var firstEvent: Event? = null
        var events: Events? = null

        // Pages of up to 150 events are fetched until a parent event turns up or the pages run
        // out. loopCount is checked before it is raised, so the twelfth page always stops the
        // loop, giving at most 1800 events.
        while (true) {
            events = request.execute()
            if (events == null) {
                break
            }

            val items = events.getItems()
            if (items.isEmpty()) {
                break
            }

            for (e in items) {
                val orginStartTime = e.originalStartTime
                // Exceptions to a recurring series carry originalStartTime; the first event
                // without it is taken as the one whose ID is patched.
                if (orginStartTime == null) {
                    firstEvent = e
                    break
                }
            }

            val pageToken = events.nextPageToken
            if (firstEvent != null || loopCount > 10 || TextUtils.isEmpty(pageToken)) {
                break
            }

            request.setPageToken(pageToken)
            loopCount++
        }


        // After the loop, events holds only the last page fetched; failing any of these checks
        // returns 2 and triggers the mail fallback.
        if (events == null) {
            LogTimber.tag("meetingResponse").w("events should not be null. uid = %s", uid)
            return 2
        }

        val items = events.items
        if (items.isEmpty()) {
            LogTimber.tag("meetingResponse").w("events should not be empty, uid = %s", uid)
            return 2
        }

        val parentEvent = firstEvent
        if (parentEvent == null) {
            LogTimber.tag("meetingResponse").w("events should not be empty (parent event failed), uid = %s", uid)
            return 2
        }

        val self = EventAttendee()
        self.email = account.emailAddress

        // Response 1 maps to accepted, 2 to tentative and 3 to declined; any other value leaves
        // responseStatus unset.
        when (response) {
            1 -> self.responseStatus = "accepted"
            2 -> self.responseStatus = "tentative"
            3 -> self.responseStatus = "declined"
        }

        if (!TextUtils.isEmpty(message)) {
            self.comment = message
        }

        // When RULEID is present it names one occurrence, and the ID becomes "<parent
        // id>_<start>". A start ending in Z, or one with no TZ field, is kept as is; otherwise it
        // is parsed in TZ and reformatted in UTC.
        var origianlStartTime = info["RULEID"]
        var eventId = parentEvent.id
        if (!TextUtils.isEmpty(origianlStartTime)) {
            val tz = info["TZ"]

            if (origianlStartTime!!.endsWith("Z") || TextUtils.isEmpty(tz)) {
                // already UTC or no timezone: keep as is
            } else {
                val time = Time(tz)
                time.parse(origianlStartTime)
                time.switchTimezone("UTC")
                origianlStartTime = time.format2445()
            }

            eventId = "$eventId${"_"}$origianlStartTime"
        }

        val body = Event()
        body.attendees = listOf(self)

        val patchEvent =
            calendar.events().patch("primary", eventId, body)
        // this.request is the job's MeetingResponseRequest, not the list parameter that shadows
        // it. When its mCmd is 2, sendUpdates is left unset.
        if (this.request.mCmd != 2) {
            patchEvent.sendUpdates = "all"
        }

        patchEvent.execute()

        return 0
    }
}
