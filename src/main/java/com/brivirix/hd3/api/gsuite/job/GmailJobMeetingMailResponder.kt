/*
 * Answers a meeting invitation by updating the user's attendee status directly on the matching
 * Google Calendar event. It loads the stored message, reads the UID from the message's packed
 * meeting info, and lists events on the primary calendar with that iCal UID. `execute` pages
 * through the results looking for the non-instance parent event. It then patches the attendee
 * list, pointing at one occurrence when a recurrence id is present. If `execute` reports 2, the
 * job sends a response mail through the meeting manager instead and counts that as success.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import android.text.TextUtils

import com.google.api.services.calendar.Calendar
import com.google.api.services.calendar.model.Event
import com.google.api.services.calendar.model.EventAttendee
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.manager.ICalendarMeetingManager
import com.brivirix.hd3.domain.model.MeetingResponseRequest
import com.brivirix.hd3.domain.repository.MessageRepository
import com.brivirix.hd3.utils.PackedString
import com.brivirix.nfm.Time

class GmailJobMeetingMailResponder(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory,
    private val request: MeetingResponseRequest
) : AbstractJob(context, notifier, factory) {
    private val messageRepo: MessageRepository = factory.messageRepository
    private val calendarManager: ICalendarMeetingManager = factory.iCalendarMeetingManager

    override suspend fun runInternal(account: AccountEntity): Int {
        val service = createCalendar(account)
        val response = request.mResponse
        // Returning 2 here, or at the checks below, exits before the mail fallback, so no response
        // of any kind is sent.
        val message = messageRepo.getMessage(request.mMessageId) ?: run {
            LogTimber.tag("meetingResponse").w("message not found")
            return 2
        }
        val comment = request.mMeetingMessage?.comment
        val meetingInfo = message.meetingInfo

        if (TextUtils.isEmpty(meetingInfo)) {
            LogTimber.tag("meetingResponse").w("meetingInfo not found")
            return 2
        }

        // The meeting info is a packed key/value string. UID, RULEID and TZ are the keys read from
        // it.
        val packedString = PackedString(meetingInfo)
        val uid = packedString.get("UID")
        if (TextUtils.isEmpty(uid)) {
            LogTimber.tag("meetingResponse").w("uid not found")
            return 2
        }

        val events = service.events()
        val list = events.list("primary")
        // Filtering by iCal UID returns the series event and its instances together, which is why
        // the parent has to be picked out afterwards.
        list.iCalUID = uid

        // Only a status of 2 from `execute` triggers the mail fallback. Any other status is
        // returned unchanged.
        val status = execute(account, service, response, comment, packedString, uid!!, list)

        // Fall back to a response mail when the calendar event could not be patched
        if (status == 2) {
            calendarManager.sendMeetingResponseMail(account, message, request, 0, 0, false)
            return 0
        }

        return status
    }

    private fun execute(
        account: AccountEntity,
        service: Calendar,
        response: Int,
        comment: String?,
        packedString: PackedString,
        uid: String,
        list: Calendar.Events.List
    ): Int {
        var parentEvent: Event? = null
        var retry = 0
        // With 150 events per page and the exit on `retry > 10`, at most 12 pages are fetched. On
        // the 12th page `retry` is 11.
        list.maxResults = 150

        do {
            val items = list.execute() ?: run {
                LogTimber.tag("meetingResponse").w("events should not be null. uid = %s", uid)
                return 2
            }

            // A page that is empty, even a later one, ends the search with 2 and so triggers the
            // fallback mail.
            if (items.items.isEmpty()) {
                LogTimber.tag("meetingResponse").w("events should not be empty, uid = %s", uid)
                return 2
            }

            // The parent event is the one that is not a recurrence instance
            for (event in items.items) {
                if (event.originalStartTime == null) {
                    parentEvent = event
                    break
                }
            }

            var nextPageToken = items.nextPageToken
            // The loop exits when a parent is found, the page limit is hit, or there is no next
            // page. Only the first case patches the event. The others return 2.
            if (parentEvent != null || retry > 10 || TextUtils.isEmpty(nextPageToken)) {
                if (parentEvent != null) {
                    val event = parentEvent

                    val attendee = EventAttendee()
                    attendee.email = account.emailAddress
                    // Any response value other than 1, 2 or 3 leaves `responseStatus` unset on the
                    // attendee.
                    when (response) {
                        1 -> attendee.responseStatus = "accepted"
                        2 -> attendee.responseStatus = "tentative"
                        3 -> attendee.responseStatus = "declined"
                    }
                    if (!TextUtils.isEmpty(comment)) {
                        attendee.comment = comment
                    }

                    // A recurrence id means the answer targets one occurrence. Google addresses an
                    // instance as the parent id, an underscore, and the recurrence time in UTC. A
                    // local time with a TZ value is therefore converted to UTC first, and a value
                    // already ending in Z is used as is.
                    var ruleId = packedString.get("RULEID")
                    var eventId = event.id
                    if (!TextUtils.isEmpty(ruleId)) {
                        val timezone = packedString.get("TZ")
                        if (!ruleId!!.endsWith("Z") && !TextUtils.isEmpty(timezone)) {
                            val time = Time(timezone)
                            time.parse(ruleId)
                            time.switchTimezone("UTC")
                            ruleId = time.format2445()
                        }
                        eventId = eventId + '_' + ruleId
                    }

                    val patchBody = Event()
                    // A patch replaces the whole attendees list, so every other attendee is copied
                    // over. Only the user's own entry, matched by email ignoring case, is swapped
                    // for the new one.
                    patchBody.attendees = (event.attendees ?: emptyList<EventAttendee>())
                        .filterNot { it.email.equals(attendee.email, ignoreCase = true) } + attendee

                    val patch = service.events().patch("primary", eventId, patchBody)
                    // Guests are notified of the change unless `mCmd` is 2.
                    if (request.mCmd != 2) {
                        patch.sendUpdates = "all"
                    }
                    patch.execute()

                    return 0
                }

                LogTimber.tag("meetingResponse").w("events should not be empty (parent event failed), uid = %s", uid)
                return 2
            }

            // A next-page token is always present here, because an empty one would have exited
            // above.
            nextPageToken?.let {
                list.pageToken = it
            }

            retry++

        } while (true)
    }
}
