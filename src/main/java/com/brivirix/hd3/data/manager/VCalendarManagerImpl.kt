/*
 * Sends an account's replies to meeting invitations, and parses iCalendar text for a proposed new
 * time and on-behalf-of details. A reply takes one of two paths. If an iCal response is asked for,
 * the account supports calendar and the message's packed meeting info holds iCal data, the event
 * is edited and uploaded to CalDAV on a background coroutine. Otherwise a reply mail is built from
 * the packed meeting info, saved to the outbox mailbox (type 4), queued as a command and synced.
 * Both CalDAV upload helpers run CalDAVAddEventOperation, queue the returned mailbox or the
 * account's type-65 mailbox, and then start a pending sync.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import android.text.TextUtils
import com.google.android.mail.common.base.Strings
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.imap.handler.CalDAVAddEventOperation
import com.brivirix.hd3.data.ical.ICalendarHelper
import com.brivirix.hd3.data.ical.VCalendarToMessageCreator
import com.brivirix.hd3.data.model.ICalAttendee
import com.brivirix.hd3.data.model.ICalEvent
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MeetingMessageEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.manager.SyncServiceManager
import com.brivirix.hd3.domain.manager.VCalendarManager
import com.brivirix.hd3.domain.model.MeetingInfo
import com.brivirix.hd3.domain.model.MeetingResponseRequest
import com.brivirix.hd3.domain.model.VEventInfo
import com.brivirix.hd3.domain.model.dav.ICalEasEvent
import com.brivirix.hd3.domain.repository.EasCommandRepository
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.brivirix.hd3.domain.utils.DateTimeUtils
import com.brivirix.hd3.domain.utils.mime.mail.Address
import com.brivirix.hd3.utils.PackedString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.TimeZone

class VCalendarManagerImpl(
    private val context: Context,
    private val syncServiceManager: SyncServiceManager,
    private val domainFactory: DomainFactory,
) : VCalendarManager {
    private val mainCoroutineScope = CoroutineScope(Dispatchers.Default)
    /**
     * Both repositories are read from domainFactory once, at construction, and are shared by the
     * outbox step and the two CalDAV helpers.
     */
    val easCommandRepository: EasCommandRepository = domainFactory.easCommandRepository
    val mailboxRepository: MailboxRepository = domainFactory.mailboxRepository


    override fun parserICalendarInfo(meetingInfo: String): VEventInfo {
        val iCal = ICalendarHelper.parseICal(meetingInfo)

        // Both lookups read the same parsed object, and the result pairs them as
        // VEventInfo(newTime, behalf).
        val newTimeInfo = ICalendarHelper.takeNewTimePropose(iCal)
        val behalfInfo = ICalendarHelper.takeBehalfOf(iCal)

        return VEventInfo(newTimeInfo, behalfInfo)
    }

    /**
     * Unpacks the request's meeting message, response code and command, then hands them to the
     * private overload that chooses between the CalDAV path and the mail path.
     */
    override fun sendMeetingResponseMail(
        account: AccountEntity,
        message: MessageEntity,
        request: MeetingResponseRequest,
        trackingFlags: Int,
        sensitivity: Int,
        iCalMeetingResponse: Boolean
    ) {
        val meetingMessage = request.mMeetingMessage
        val response: Int = request.mResponse
        val cmd: Int = request.mCmd

        sendMeetingResponseMail(
            account, message, meetingMessage,
            response, cmd, trackingFlags,
            sensitivity, iCalMeetingResponse
        )
    }

    private fun sendMeetingResponseMail(
        account: AccountEntity,
        msg: MessageEntity,
        meetingMessage: MeetingMessageEntity,
        response: Int,
        cmd: Int,
        trackingFlags: Int,
        sensitivity: Int,
        iCalMeetingResponse: Boolean
    ) {
        // The message's meetingInfo is a packed key/value blob, and every later field
        // ("MEETING_ICAL_DATA", "ORGMAIL", "UID" and so on) is read from it by key.
        val meetingInfo = PackedString(msg.meetingInfo)
        val iCALData = meetingInfo["MEETING_ICAL_DATA"]
        // All three conditions must hold for the CalDAV path. If any one fails, for example when
        // no iCal data is stored, the mail path is used even when an iCal response was asked for.
        if (iCalMeetingResponse && account.isSupportCalendar() && iCALData != null) {
            // The decoded text is what the upload step parses as iCalendar, despite the variable's
            // name.
            val encode = MeetingInfo.decode(iCALData)
            uploadMeetingResponseToCalDAV(
                account, msg, meetingMessage, response, cmd,
                trackingFlags, sensitivity, encode
            )
        } else {
            // When the command asks to send now, setToInit is called on the meeting message before
            // the mail is built from it.
            val now: Boolean = MeetingResponseRequest.isSendResponseNow(cmd)
            if (now) {
                meetingMessage.setToInit()
            }

            sendMeetingResponseMail(
                context,
                meetingInfo,
                meetingMessage,
                account,
                response,
                iCalMeetingResponse,
                cmd,
                trackingFlags,
                sensitivity
            )
        }
    }

    private fun uploadMeetingResponseToCalDAV(
        account: AccountEntity,
        msg: MessageEntity,
        meetingMessage: MeetingMessageEntity,
        response: Int,
        cmd: Int,
        trackingFlags: Int,
        sensitivity: Int,
        iCALData: String
    ) {
        // The upload runs on a new IO coroutine, so this method returns at once and the caller
        // gets no result or status from the upload.
        CoroutineScope(Dispatchers.IO).launch {
            val iCalendarManager = domainFactory.iCalendarManager
            // A null account address is passed as an empty string.
            val iCalList = iCalendarManager
                .parseICalendar(iCALData, account.emailAddress ?: "",  false)

            // Only the first parsed entry is used, and an empty list ends the upload with nothing
            // sent.
            val iCalEasEvent = iCalList.firstOrNull() as ICalEasEvent? ?: return@launch

            // Drops the organizer from the attendees, comparing addresses without regard to case.
            // A null list stays null.
            iCalEasEvent.attendeeList = iCalEasEvent.attendeeList?.filter {
                !it.email.equals(iCalEasEvent.organizerEmail, true)
            }

            // Map the meeting response to the attendee status of our own account
            iCalEasEvent.attendeeList?.forEach { attendee ->
                if (attendee.email.equals(account.emailAddress, true)) {
                    // Response codes map to attendee status as 1→3, 2→2, 3→4, and any other
                    // code→2. For example, response 3 sets this account's status to 4.
                    attendee.attendeeStatus = when (response)  {
                        1 -> 3
                        2 -> 2
                        3 -> 4
                        else -> 2
                    }
                }
            }

            // A reply that proposes a new time goes out with method "counter". Every other reply
            // uses "reply".
            if (meetingMessage.isProposeTime) {
                iCalEasEvent.method = "counter"
            } else {
                iCalEasEvent.method = "reply"
            }

            // A missing sequence is sent as 0.
            if (iCalEasEvent.sequence == null) {
                iCalEasEvent.sequence = 0
            }

            iCalEasEvent.responseComment = meetingMessage.comment
            // For a fake event that has exceptions, only the first exception is edited and
            // uploaded, and the master event is never converted or sent. A fake event with no
            // exceptions falls through to the full upload below.
            if (iCalEasEvent.fakeEvent) {
                if (!iCalEasEvent.exceptions.isNullOrEmpty()) {
                    val iCalExceptionEvent: ICalEasEvent = iCalEasEvent.exceptions!![0]
                    iCalExceptionEvent.attendeeList = iCalExceptionEvent.attendeeList?.filter {
                        // The organizer is filtered out using the master event's organizerEmail,
                        // because that is the address the exception is compared against.
                        !it.email.equals(iCalEasEvent.organizerEmail, true)
                    }

                    iCalExceptionEvent.attendeeList?.forEach { attendee ->
                        if (attendee.email.equals(account.emailAddress, true)) {
                            attendee.attendeeStatus = when (response)  {
                                1 -> 3
                                2 -> 2
                                3 -> 4
                                else -> 2
                            }
                        }
                    }

                    // If the master event has no uid, the coroutine ends without sending anything.
                    // onlyException keeps its default of false here.
                    addExceptionsToCalDAV(account, iCalEasEvent.uid ?: return@launch, iCalExceptionEvent)

                    return@launch
                }
            }

            // Converts the edited event back to iCal text. A null result, or a missing uid on the
            // next line, ends the upload silently.
            val uploadICalData = iCalendarManager.easToICalendar(
                iCalEasEvent, account.emailAddress ?: "") ?: return@launch
            addEventToCalDAV(account, iCalEasEvent.uid ?: return@launch, uploadICalData)
        }
    }

    /**
     * Builds a reply mail from the packed meeting info and the edited meeting message, saves it to
     * the outbox, queues a send command and starts a sync.
     */
    private fun sendMeetingResponseMail(
        context: Context,
        meetingInfo: PackedString,
        meetingMessage: MeetingMessageEntity,
        account: AccountEntity,
        response: Int,
        iCalMeetingResponse: Boolean,
        cmd: Int,
        trackingFlags: Int,
        sensitivity: Int
    ) {
        val messageRepository = domainFactory.messageRepository
        val cmdRepository = domainFactory.easCommandRepository
        // Use the meeting info blob to populate the event; we need the organizerEmail, title,
        // start time, and end time from the original
        val addrs = Address.parse(meetingInfo["ORGMAIL"])
        // ORGMAIL must parse to exactly one address. With zero or several addresses, the method
        // returns and nothing is sent.
        if (addrs.size != 1) return

        val organizerEmail = addrs[0].address
        var dtStart: String? = meetingMessage.startTime
        var dtEnd: String? = meetingMessage.endTime
        val isProposeTime = meetingMessage.isProposeTime
        val uId = meetingInfo["UID"]
        val dtStamp = meetingInfo["DTSTAMP"]
        val orgDtStart = meetingInfo["DTSTART"]
        val orgDtEnd = meetingInfo["DTEND"]
        val sequence = meetingInfo["SEQUENCE"]
        val rrule = meetingInfo["RRULE"]
        val duration = meetingInfo["DURATION"]
        val description = meetingInfo["DESCRIPTION"]
        val allDay = meetingInfo["ALLDAY"]
        val timeZone = meetingInfo["TZ"]

        // The proposed times are kept only for a propose-time reply whose start and end are both
        // non-empty. Otherwise the original DTSTART/DTEND from the packed info are used.
        if (!isProposeTime || TextUtils.isEmpty(dtStart) || TextUtils.isEmpty(dtEnd)) {
            dtStart = orgDtStart
            dtEnd = orgDtEnd
        }

        // Both values are email-style date-time text and are parsed here to epoch millis.
        var startTime = DateTimeUtils.parseEmailDateTimeToMillis(dtStart!!)
        var endTime = DateTimeUtils.parseEmailDateTimeToMillis(dtEnd!!)
        val localTimezone: TimeZone
        var destTimezone: TimeZone? = null

        var isAllDay = false
        // Only the exact value "1" marks the event as all-day.
        if (!TextUtils.isEmpty(allDay) && "1" == allDay) {
            isAllDay = true
            localTimezone = TimeZone.getDefault()
            // The all-day conversion uses the TZ id from the packed info. It falls back to the
            // device default zone when TZ is empty or the lookup throws.
            if (!TextUtils.isEmpty(timeZone)) {
                try {
                    destTimezone = TimeZone.getTimeZone(timeZone)

                    if (destTimezone == null) {
                        destTimezone = localTimezone
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    destTimezone = localTimezone
                }
            } else {
                destTimezone = localTimezone
            }

            // Start and end are both converted with the same zone, so an all-day span keeps its
            // length in days.
            startTime = DateTimeUtils.getUtcAllDayCalendarTime(startTime, destTimezone)
            endTime = DateTimeUtils.getUtcAllDayCalendarTime(endTime, destTimezone)
        }

        val newEventLocation = meetingMessage.eventLocation
        val newTitle = meetingMessage.title
        val newComment = meetingMessage.comment

        val iCalEvent = ICalEvent()

        // dtstamp: 본래의 값을 그대로 넣었다.
        iCalEvent.dtstamp = dtStamp?.let { DateTimeUtils.parseEmailDateTimeToMillis(it) }
        iCalEvent.dtstart = startTime
        if (!TextUtils.isEmpty(dtEnd)) {
            iCalEvent.dtend = endTime
        }

        if (!TextUtils.isEmpty(sequence)) {
            iCalEvent.sequence = sequence
        }
        if (isAllDay) {
            iCalEvent.isAllDay = true
        }
        if (!TextUtils.isEmpty(rrule)) {
            iCalEvent.rule = rrule
        }
        if (!TextUtils.isEmpty(duration)) {
            iCalEvent.duration = duration
        }
        if (!TextUtils.isEmpty(description)) {
            iCalEvent.description = description
        }
        // Only a time proposal also carries the original start and end, next to the proposed ones
        // in dtstart/dtend.
        if (isProposeTime) {
            if (!TextUtils.isEmpty(orgDtStart)) {
                iCalEvent.originalDtStart = DateTimeUtils.parseEmailDateTimeToMillis(orgDtStart)
            }
            if (!TextUtils.isEmpty(orgDtEnd)) {
                iCalEvent.originalDtEnd = DateTimeUtils.parseEmailDateTimeToMillis(orgDtEnd)
            }
        }
        // A location or title edited in the meeting message wins over the LOC/TITLE values from
        // the invitation.
        iCalEvent.location = newEventLocation ?: meetingInfo["LOC"]
        iCalEvent.title = newTitle ?: meetingInfo["TITLE"]
        iCalEvent.organizer = organizerEmail

        // The attendee list always holds exactly two entries: this account with relationShip 1 and
        // the organizer with relationShip 2.
        val attendees = mutableListOf<ICalAttendee>()
        val myID = ICalAttendee()
        myID.relationShip = 1
        myID.emailAddress = account.emailAddress
        attendees.add(myID)

        val organizer = ICalAttendee()
        organizer.relationShip = 2
        organizer.emailAddress = organizerEmail
        attendees.add(organizer)

        iCalEvent.attendees = attendees

        val toAddressList = meetingMessage.toAddresses
        val ccAddressList = meetingMessage.ccAddresses
        val bccAddressList = meetingMessage.bccAddresses

        // Response codes map to message flags as 1→64, 2→256, 3→128, and any other code→256. For
        // example, response 2 produces flag 256.
        val messageFlag = when (response) {
            1 -> 64
            2 -> 256
            3 -> 128
            else -> 256
        }

        val vMessageCreator = VCalendarToMessageCreator(domainFactory)
        // A null result ends the method, so nothing is saved, queued or synced.
        val outgoingMsg = vMessageCreator.createMessageForEntity(
            iCalEvent, messageFlag,
            true, meetingInfo["UID"], account,
            null, newComment)

        if (outgoingMsg != null) {
            // 만일 commet이 있다면 처리한다.
            if (!TextUtils.isEmpty(newComment)) {
                // When the command carries a comment, the comment replaces the generated body.
                // Otherwise the generated text keeps its content with CRLF turned into "\n". Both
                // branches clear the HTML part, and with no comment the body is left as generated.
                if (MeetingResponseRequest.isSendResponseWithComment(cmd)) {
                    outgoingMsg.text = newComment
                    outgoingMsg.html = null
                } else {
                    outgoingMsg.text = Strings.replaceCRLF(outgoingMsg.text, "\n")
                    outgoingMsg.html = null
                }
            }

            // Populate the CC and BCC in the message
            if (!ccAddressList.isNullOrEmpty())  {
                outgoingMsg.cc = ccAddressList
            }
            if (!bccAddressList.isNullOrEmpty())  {
                outgoingMsg.bcc = bccAddressList
            }
            if (!toAddressList.isNullOrEmpty())  {
                outgoingMsg.to = toAddressList
            }

            // Packs the meeting message into the outgoing mail, so its response details travel
            // with the saved message.
            outgoingMsg.newMeetingInfo = meetingMessage.pack()
            outgoingMsg.flagsTracking = trackingFlags
            outgoingMsg.sensitivity = sensitivity

            val mailboxRepository = domainFactory.mailboxRepository
            // Save the message to the Outbox
            val accountId = account.id

            // Find the outbox for the sending account and put the new message in there
            var mailboxId = mailboxRepository.findMailboxOfType(accountId, 4)
            // A result of -1 means the account has no outbox. A new system mailbox of type 4 is
            // then created and saved, and its returned id is used.
            if (mailboxId == -1L) {
                val mailbox = mailboxRepository.newSystemMailbox(accountId, 4)
                mailboxId = mailboxRepository.save(mailbox)
            }
            outgoingMsg.mailboxKey = mailboxId
            outgoingMsg.accountKey = accountId
            // The message is saved into the outbox before the command is queued and the sync is
            // started, so the sync has the message to pick up.
            messageRepository.save(outgoingMsg)
            LogTimber.tag("meetingResponse", account.id)
                .d("send message requested. outbox id = %d", mailboxId)
            easCommandRepository.enqueue(mailboxId, account.id, 4, "SYNC_FROM_USER")

            // Personal-protocol accounts sync through syncImapPending(account, false), and all
            // other accounts use syncPending.
            if (account.isPersonalProtocolType()) {
                syncServiceManager.syncImapPending(account, false)
            } else {
                syncServiceManager.syncPending(account)
            }
        }
    }

    /**
     * Uploads a single exception event through CalDAVAddEventOperation.addExceptionEvent. On a
     * matching result it queues the target calendar mailbox and starts a pending sync.
     * onlyException is passed straight to the operation.
     */
    private suspend fun addExceptionsToCalDAV(
        account: AccountEntity,
        uid: String,
        iCalExceptionEvent: ICalEasEvent,
        onlyException: Boolean = false
    ) {
        val clientId = "icalDataForPutRequest"
        val iCalAdder = CalDAVAddEventOperation(context, account, domainFactory, uid, onlyException)

        val result = iCalAdder.addExceptionEvent(clientId, iCalExceptionEvent)

        // A null result, or one whose clientId differs from the fixed id sent, skips queuing,
        // syncing and logging.
        if (result != null && result.clientId == clientId) {
            val mailBoxId = result.mailBoxId
            var mailbox: MailboxEntity? = null
            // The mailbox id from the result is tried first. If it is missing or unknown, the
            // account's type-65 mailbox is used.
            if (mailBoxId != null) {
                mailbox = mailboxRepository.getMailbox(mailBoxId)
            }

            if (mailbox == null) {
                val davCalendarId = mailboxRepository.findMailboxOfType(account.id, 65)
                mailbox = mailboxRepository.getMailbox(davCalendarId)
            }
            // If neither lookup finds a mailbox, nothing is queued, but the sync below still runs.
            mailbox?.let(easCommandRepository::enqueueIfNeed)
            val easEntryPoint = domainFactory.syncEngineEntryPointFactory.create(account)
            // The pending sync starts right after the upload, so the server's copy of the event is
            // fetched back.
            easEntryPoint.syncPending(null, 2)
            LogTimber.tag("meetingResponse").d("iCalData put add request result: uid: ${result.uid}, scheduleTag: ${result.scheduleTag}")
        }
    }

    /**
     * Internal so that AddEventCoroutine can call it. It follows the same flow as
     * addExceptionsToCalDAV but uploads a complete iCal text with addEvent.
     */
    internal suspend fun addEventToCalDAV(
        account: AccountEntity,
        uid: String,
        uploadICalData: String
    ) {

        val clientId = "icalDataForPutRequest"
        val iCalAdder = CalDAVAddEventOperation(context, account, domainFactory, uid)

        // Each call makes a new operation bound to this account and uid. Only a non-null result
        // carrying the same clientId goes on to mailbox lookup, queuing and sync.
        val addEventResult = iCalAdder.addEvent(clientId, uploadICalData)

        if (addEventResult != null && addEventResult.clientId == clientId) {
            val mailBoxId = addEventResult.mailBoxId
            var mailbox: MailboxEntity? = null

            if (mailBoxId != null) {
                mailbox = mailboxRepository.getMailbox(mailBoxId)
            }

            // Falls back to the account's type-65 mailbox when the result names no mailbox or
            // names one that cannot be found.
            if (mailbox == null) {
                val davCalDatId = mailboxRepository.findMailboxOfType(account.id, 65)
                mailbox = mailboxRepository.getMailbox(davCalDatId)
            }

            mailbox?.let(easCommandRepository::enqueueIfNeed)
            val easEntryPoint = domainFactory.syncEngineEntryPointFactory.create(account)
            // The same pending sync call as the exception path, with a null first argument and 2.
            easEntryPoint.syncPending(null, 2)
            LogTimber.tag("meetingResponse").d("iCalData put request result uid: %s", addEventResult.uid)
        }
    }
}
