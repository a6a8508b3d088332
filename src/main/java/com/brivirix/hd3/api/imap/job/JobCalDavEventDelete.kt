/*
 * Deletes a calendar event on the CalDAV server by sending a delete item, carrying the event's
 * stored etag, through a CalDavSyncer. runInternal takes the server id from the delete request and
 * searches the local calendar repository first, then the online one. It throws when the id or the
 * event is missing, and returns 2 for a blank id. resultItem is never assigned here, so it stays
 * null.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.MeetingResponseInfo
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.repository.CalendarRepository
import com.rework.foundation.model.calcarddav.DavLocalItem
import com.rework.foundation.service.calcarddav.manager.CalDavSyncer

class JobCalDavEventDelete(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory,
    val deleteItem: DeleteElement,
    val meetingResponseInfo: MeetingResponseInfo?,
    val mailbox: MailboxEntity,
    val calDavSyncer: CalDavSyncer
) : AbstractJobWithResult(context, notifier, factory) {
    private val calendarRepository: CalendarRepository = factory.calendarRepository
    private val calendarOnlineCalendarRepository: CalendarRepository = factory.onlineCalendarRepository
    override var resultItem: ResponseResultItem? = null
        private set

    override suspend fun runInternal(account: AccountEntity): Int {
        val serverId = deleteItem.mServerId?.value() ?: throw NPDebug.shouldNotBeHere()

        // The lookup runs before the blank check, so a blank id with no stored event throws
        // instead of returning 2.
        val event = calendarRepository.findEvent(mailbox, serverId) ?: calendarOnlineCalendarRepository.findEvent(mailbox, serverId) ?: throw NPDebug.shouldNotBeHere()

        if (serverId.isBlank()) {
            return 2
        }

        val davLocalItem = DavLocalItem.createDelete(serverId, event.etag, null)
        // 0 only when the server took the delete; a refused one (a stale etag, say) returns 2.
        return if (calDavSyncer.upsyncItem(davLocalItem).result) 0 else 2
    }
}
