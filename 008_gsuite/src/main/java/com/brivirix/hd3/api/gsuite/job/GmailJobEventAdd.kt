/*
 * Adds a new calendar event to Google Calendar from an AirSync Add request and records how the
 * server answered. It converts the request's calendar data into an `Event` and attaches files
 * found through the locally stored event. It then inserts the event with conference creation
 * turned on only when the client asked for a conference. It reads the server id, the iCal UID and
 * the conference details from the reply. These end up in `resultItem`, which callers read after
 * `runInternal` returns 0.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.services.calendar.model.Event
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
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
import com.brivirix.hd3.domain.repository.CalendarRepository

class GmailJobEventAdd(
    context: Context,
    notifier: CommandNotifier,
    private val calendarId: CalendarId,
    private val add: AddElement,
    factory: DomainFactory
) : GmailJobEventBase(context, notifier, factory) {
    /**
     * Used here only to turn the request's client id into the locally stored event id, which the
     * attachment conversion needs.
     */
    private val calendarRepo: CalendarRepository = mDomainFactory.calendarRepository

    /**
     * Stays null until the insert succeeds, so a caller that sees null knows the server never
     * confirmed the event.
     */
    var resultItem: ResponseResultItem? = null
        private set

    override suspend fun runInternal(account: AccountEntity): Int {
        val calendar = add.mApplicationData.mCalendar
        val service = createCalendar(account)

        var confFlag = ConferenceFlags.NotSet
        var confEntryPoint: ConferenceEntryPoint? = null
        // Without a conference item in the request, the flag stays NotSet, no video entry point is
        // picked, and the event is built without a conference.
        calendar.mEventExtraInfo?.conferenceItem?.let {
            confFlag = it.confFlag
            confEntryPoint = ConferenceItem.findEntryPoint(EntryPointType.Video, it.conferenceEntryPoint)
        }

        val event: Event = toEvent(calendar, add.mApplicationData?.mBody,confFlag == ConferenceFlags.UseConference, confEntryPoint)
        // The lookup goes by both account id and client id, so the same client id under another
        // account does not match.
        val eventId = calendarRepo.findEventIdByClientId(account.id, add.mClientId.value())

        event.attachments = toAttachment(account, eventId, add.mApplicationData.mAttachments)

        val insertEvent = service.events().insert(calendarId.id, event)
        // The field mask limits the reply to what the result item and conference handling below
        // read, which keeps the response small.
        insertEvent.fields = "id,iCalUID,hangoutLink,conferenceData"
        insertEvent.supportsAttachments = true
        insertEvent.sendUpdates = "all"
        if (confFlag == ConferenceFlags.UseConference) {
            // The Calendar API keeps and creates conference data only when `conferenceDataVersion`
            // is 1, so the version is set only when a conference was requested.
            insertEvent.conferenceDataVersion = 1
        }

        val insertResult = insertEvent.execute()
        // The flag is derived from the server's reply, not from the request. A non-blank hangout
        // link gives UseConference. With no link, an "addOn" solution with at least one mapped
        // entry point also gives UseConference. An addOn with no entries, or any other solution
        // type, gives NotSet.
        val conferenceItem: ConferenceItem? = if (confFlag == ConferenceFlags.UseConference) {
            val conferenceItem = ConferenceItem()
            conferenceItem.conferenceEntryPoint = insertResult.conferenceData?.entryPoints?.mapNotNull {
                it.toConversationItem()
            }
            conferenceItem.hangoutLink = insertResult.hangoutLink
            if (conferenceItem.hangoutLink.isNullOrBlank().not()) {
                conferenceItem.confFlag = ConferenceFlags.UseConference
            } else {
                val solutionType = insertResult.conferenceData?.conferenceSolution?.key?.type
                if (solutionType == "addOn") {
                    val hasConferenceEntries = conferenceItem.conferenceEntryPoint?.isNotEmpty() == true
                    if (hasConferenceEntries) {
                        conferenceItem.confFlag = ConferenceFlags.UseConference
                    } else {
                        conferenceItem.confFlag = ConferenceFlags.NotSet
                    }
                } else {
                    conferenceItem.confFlag = ConferenceFlags.NotSet
                }
            }
            conferenceItem
        } else {
            null
        }
        // The client id is echoed back so the caller can pair this server id and UID with the item
        // it sent.
        resultItem = ResponseResultItem(add.mClientId.value(), ServerId(insertResult.id), ResponseResultStatus.Success,
            uid =  insertResult.iCalUID,
            etag = insertResult.etag,
            conferenceInfo = conferenceItem)
        return 0
    }
}
