/*
 * Creates an event in Google Calendar from an AirSync Add element and records the server's answer
 * as a ResponseResultItem. The element's calendar data becomes an Event through toEvent.
 * Attachments are resolved using the local event id found by client id. The insert requests only
 * id, iCalUID, etag, hangoutLink and conferenceData, and notifies all guests. When a conference
 * was requested, the returned conference data is turned into a ConferenceItem whose flag shows
 * whether a meeting was actually created.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.extension.toConversationItem
import com.brivirix.hd3.api.gsuite.model.CalendarId
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ResponseResultStatus
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.model.event.ConferenceFlags
import com.brivirix.hd3.domain.model.event.ConferenceItem
import com.brivirix.hd3.domain.model.event.EntryPointType
import com.brivirix.hd3.domain.repository.CalendarRepository
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException

import java.io.IOException

/**
 * Event Add command
 */
class GmailJobEventAdd(context: Context, notifier: CommandNotifier,
                       private val calendarId: CalendarId,
                       private val add: AddElement, factory: DomainFactory) : GmailJobEventBase(context, notifier, factory) {
    /**
     * Used only to map the Add element's client id to the local event id.
     */
    private val calendarRepo: CalendarRepository
    /**
     * Set only after a successful insert; stays null if the call throws.
     */
    var resultItem: ResponseResultItem? = null
        private set

    init {
        calendarRepo = mDomainFactory.calendarRepository
    }

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, IOException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        val mCalendar = add.mApplicationData.mCalendar

        val service = createCalendar(account)

        // Missing extra info or a missing conference item counts as no conference request.
        val conferenceFlags = mCalendar.mEventExtraInfo?.conferenceItem?.confFlag ?: ConferenceFlags.NotSet
        // Null when there is no conference item; otherwise the video entry point is picked from
        // the item's existing entry points.
        val entryPoint = mCalendar.mEventExtraInfo?.conferenceItem?.let {
            ConferenceItem.findEntryPoint(EntryPointType.Video, it.conferenceEntryPoint)
        }

        val body = mCalendar.toEvent(
            add.mApplicationData?.mBody,
            conferenceFlags == ConferenceFlags.UseConference,
            entryPoint
        )

        // The local event id for this client id is passed to toAttachment along with the element's
        // attachments.
        val eventId = calendarRepo.findEventIdByClientId(add.mClientId.value())
        body.attachments = toAttachment(account, eventId, add.mApplicationData.mAttachments)

        val call = service.events().insert(calendarId.id, body)
        call.fields = "id,iCalUID,etag,hangoutLink,conferenceData"
        // The Calendar API keeps attachments only when supportsAttachments is true, and
        // sendUpdates "all" notifies every guest.
        call.supportsAttachments = true
        call.sendUpdates = "all"
        if (conferenceFlags == ConferenceFlags.UseConference) {
            // With the default version 0, the API ignores conference data, so version 1 is set
            // only when a conference is wanted.
            call.conferenceDataVersion = 1
        }

        val result = call.execute()

        // A hangout link means UseConference. Failing that, an "addOn" solution with at least one
        // converted entry point also counts. Otherwise the flag is NotSet, for example when a
        // conference was requested but none came back. Entry points that convert to null are
        // dropped.
        val conferenceItem = if (conferenceFlags == ConferenceFlags.UseConference) {
            ConferenceItem().apply {
                this.conferenceEntryPoint = result.conferenceData?.entryPoints?.mapNotNull {
                    it.toConversationItem()
                }
                this.hangoutLink = result.hangoutLink
                if (!this.hangoutLink.isNullOrBlank()) {
                    this.confFlag = ConferenceFlags.UseConference
                } else if (result.conferenceData?.conferenceSolution?.key?.type == "addOn" &&
                    !this.conferenceEntryPoint.isNullOrEmpty()
                ) {
                    this.confFlag = ConferenceFlags.UseConference
                } else {
                    this.confFlag = ConferenceFlags.NotSet
                }
            }
        } else null

        // The client id is echoed back with the new server id, iCalUID and etag. conferenceData is
        // null when no conference was requested.
        resultItem = ResponseResultItem(add.mClientId.value(), ServerId(result.id), ResponseResultStatus.Success, result.iCalUID, result.etag, conferenceData = conferenceItem)

        // Returns 0 on success.
        return 0
    }
}
