/*
 * Pushes one changed calendar event to a CalDAV server. runInternal converts the change's calendar
 * data into iCalendar text and finds the stored event to take its eTag and schedule tag. It then
 * upsyncs the body through the syncer passed in. A result of 0 means the server accepted it, and
 * resultItem then holds the returned server id and tags. A result of 2 means there was no calendar
 * data, the conversion failed or the server rejected the update.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.imap.worker.converter.EventToICalendarConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.MeetingResponseInfo
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.repository.CalendarRepository
import com.rework.foundation.model.calcarddav.DavLocalItem
import com.rework.foundation.model.calcarddav.DavResourceBody
import com.rework.foundation.model.calcarddav.DavResourceMimeType
import com.rework.foundation.service.calcarddav.manager.CalDavSyncer

class JobCalDavEventUpdate(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory,
    account: AccountEntity,
    val update: ChangeElement,
    val meetingResponseInfo: MeetingResponseInfo?,
    val mailbox: MailboxEntity,
    private val calDavSyncer: CalDavSyncer
) : AbstractJobWithResult(context, notifier, factory) {
    private val calendarRepository: CalendarRepository = factory.calendarRepository
    private val calendarOnlineCalendarRepository: CalendarRepository = factory.onlineCalendarRepository
    /**
     * Stays null unless the upsync succeeds; only this class can set it.
     */
    override var resultItem: ResponseResultItem? = null
        private set
    private val calDavCreator = EventToICalendarConverter(factory.iCalendarManager)

    override suspend fun runInternal(account: AccountEntity): Int {
        val event = update.mApplicationData?.mCalendar ?: return 2
        // Falls back to the display name, then an empty string, when no email address is set.
        val email = account.emailAddress ?: account.displayName ?: ""
        val icalendarData = calDavCreator.createICalendarFromEasData(
            event,
            mailbox,
            email,
            meetingResponseInfo
        ) ?: return 2
        // A change without a server id, or one whose event is in neither the local nor the online
        // store, throws instead of returning 2.
        val serverId = update.mServerId?.value()
            ?: throw NPDebug.shouldNotBeHere()

        val localEvent = calendarRepository.findEvent(mailbox, serverId)
            ?: calendarOnlineCalendarRepository.findEvent(mailbox, serverId)
            ?: throw NPDebug.shouldNotBeHere()

        // The stored eTag and schedule tag are sent with the update; an empty schedule tag is
        // passed as null rather than as an empty value.
        val davLocal = DavLocalItem.createUpdate(
            serverId,
            localEvent.etag,
            localEvent.scheduleTag.orEmpty().ifEmpty { null },
            DavResourceBody(icalendarData, DavResourceMimeType.ICalendar))
        val response = calDavSyncer.upsyncItem(davLocal)

        if (response.result) {
            resultItem = ResponseResultItem(
                null,
                ServerId(response.serverId),
                etag = response.eTag,
                scheduleTag = response.scheduleTag)
            return 0
        }

        return 2
    }

}
