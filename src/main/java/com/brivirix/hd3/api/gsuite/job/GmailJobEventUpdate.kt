/*
 * Pushes a local change to an existing calendar event onto Google Calendar as a patch. runInternal
 * converts the changed calendar data into an Event and works out which event or occurrence id to
 * patch. It adds attachments, sets the conference handling and sends the patch with guest
 * notifications. From the response it builds a ConferenceItem and a ResponseResultItem holding the
 * patched id, iCalUID and etag, which the caller reads through resultItem.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import android.text.TextUtils
import com.google.api.client.util.Data
import com.google.api.services.calendar.model.ConferenceData
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.gsuite.extension.toConversationItem
import com.brivirix.hd3.api.gsuite.model.CalendarId
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ResponseResultStatus
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.model.event.ConferenceEntryPoint
import com.brivirix.hd3.domain.model.event.ConferenceFlags
import com.brivirix.hd3.domain.model.event.ConferenceItem
import com.brivirix.hd3.domain.model.event.EntryPointType

class GmailJobEventUpdate(
    context: Context,
    notifier: CommandNotifier,
    private val mailboxId: Long,
    private val calendarId: CalendarId,
    private val change: ChangeElement,
    factory: DomainFactory
) : GmailJobEventBase(context, notifier, factory) {
    /**
     * Set only after the patch request returns.
     */
    var resultItem: ResponseResultItem? = null
        private set

    private val calendarRepo = mDomainFactory.calendarRepository

    override suspend fun runInternal(account: AccountEntity): Int {
        val calendar = change.mApplicationData.mCalendar

        val service = createCalendar(account)
        // Stays NotSet when the change has no conference item, which later clears conferenceData
        // on the server.
        var conferenceFlags = ConferenceFlags.NotSet
        var conferenceEntryPoint: ConferenceEntryPoint? = null

        calendar.mEventExtraInfo?.conferenceItem?.let {
            conferenceFlags = it.confFlag
            // Only the video entry point, if any, is handed to toEvent.
            conferenceEntryPoint = ConferenceItem.findEntryPoint(EntryPointType.Video, it.conferenceEntryPoint)
        }

        val event = calendar.toEvent(
            change.mApplicationData?.mBody,
            conferenceFlags == ConferenceFlags.UseConference,
            conferenceEntryPoint
        )

        val serverInstanceIdInDate = change.mInstanceId?.value()

        // The id is chosen in this order: no instance id gives the master id; otherwise a
        // non-empty exception id is used as is; otherwise, for an originally all-day event, the
        // first 8 characters of the instance id are appended. In any other case the whole instance
        // id is appended, e.g. "abc" and "ABCDEFGHIJ" give "abc_ABCDEFGHIJ", or "abc_ABCDEFGH" in
        // the all-day case. The all-day case needs at least 8 characters, or substring throws.
        val calendarEventUid =
            serverInstanceIdInDate.let {
                when {
                    it.isNullOrEmpty() -> change.mServerId.value()
                    !TextUtils.isEmpty(change.mExceptionId) -> change.mExceptionId
                    calendar.mEventExtraInfo?.originalAllDay == true -> {
                        val start = it?.substring(0, 8)
                        "${change.mServerId.value()}_$start"
                    }
                    else -> {
                        "${change.mServerId.value()}_$it"
                    }
                }
            }

        val attachmentsValue = change.mApplicationData?.mAttachments
        // The local event id is looked up by mailbox and master server id, and toAttachment uses
        // it to resolve the attachment data.
        val eventUid = calendarRepo.getEventIdByServerId(mailboxId, change.mServerId.value())
        val attachments = toAttachment(account, eventUid, attachmentsValue)
        event.setAttachments(attachments)

        // With no conference flag on the item, conferenceData is written explicitly into the patch
        // body as a JSON null instead of being left out.
        if (conferenceFlags == ConferenceFlags.NotSet) {
            event.conferenceData = Data.nullOf(ConferenceData::class.java)
        }

        val req = service.events().patch(
            calendarId.id,
            calendarEventUid,
            event
        )

        // The response is limited to the fields read below.
        req.fields = "id,iCalUID,etag,hangoutLink,conferenceData"
        req.supportsAttachments = true

        req.sendUpdates = "all"
        // Version 1 makes the server honour the conferenceData in the patch body; without it that
        // field would be ignored.
        req.conferenceDataVersion = 1

        val result = req.execute()

        // When a conference was requested, the flag is taken from the response: a blank
        // hangoutLink yields NotSet. Any other flag value yields an empty link with NotSet.
        val newConferenceItem = if (conferenceFlags == ConferenceFlags.UseConference) {
            ConferenceItem().apply {
                val entryPoints = result.conferenceData?.entryPoints
                this.conferenceEntryPoint = entryPoints?.mapNotNull {
                    it.toConversationItem()
                }
                this.hangoutLink = result.hangoutLink
                this.confFlag = if (result.hangoutLink.isNullOrBlank()) {
                    ConferenceFlags.NotSet
                } else {
                    ConferenceFlags.UseConference
                }
            }
        } else {
            ConferenceItem().apply {
                hangoutLink = ""
                confFlag = ConferenceFlags.NotSet
            }
        }

        // The ServerId is the id actually patched, which may be an occurrence id rather than the
        // master id.
        resultItem = ResponseResultItem(null,
            ServerId(calendarEventUid),
            ResponseResultStatus.Success,
            result.iCalUID,
            result.etag,
            null,
            newConferenceItem)


        return 0
    }
}
