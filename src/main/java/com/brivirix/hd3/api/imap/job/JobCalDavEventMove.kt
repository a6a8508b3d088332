/*
 * Moves calendar events to another CalDAV folder on the server and mirrors each outcome locally.
 * runInternal hands the items one at a time to executeItem. executeItem asks a syncer built for
 * the event's source folder to move the event. On success it queues a response update into the
 * shared calendarOperations and reports the move to the PIM manager; otherwise it requests
 * remediation and marks the item failed. Queued updates are written in one batch only after every
 * item has been tried.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.imap.extension.toDavCredential
import com.brivirix.hd3.api.imap.extension.toDavFolder
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.manager.ICalendarManager
import com.brivirix.hd3.domain.manager.PIMManager
import com.brivirix.hd3.domain.model.PIMInfo
import com.brivirix.hd3.domain.model.event.BatchEventOperation
import com.brivirix.hd3.domain.model.event.CalendarOperations
import com.brivirix.hd3.domain.repository.CalendarRepository
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.rework.foundation.model.calcarddav.DavMoveItem

class JobCalDavEventMove(
        context: Context,
        notifier: CommandNotifier,
        private val account: AccountEntity,
        private val items: List<PIMInfo>,
        private val dstMailbox: MailboxEntity,
        factory: DomainFactory
) : AbstractJob(context, notifier, factory) {

    private val pimManager: PIMManager = factory.pIMManager
    private val calendarRepository: CalendarRepository = factory.calendarRepository
    private val calendarOnlineCalendarRepository: CalendarRepository = factory.onlineCalendarRepository
    private val iCalendarManager: ICalendarManager = domainFactory.iCalendarManager
    private val mailboxRepository: MailboxRepository = factory.mailboxRepository
    /**
     * Built on first use, so no credential lookup happens when the list is empty or every item is
     * skipped before the syncer is needed; a missing credential throws at that point.
     */
    private val davResourceManager by lazy {
        val davCredential = account.toDavCredential(factory) ?: throw NPDebug.shouldNotBeHere()
        factory.createDavResourceManager(davCredential)
    }
    /**
     * Accumulates response updates from every successful move and is flushed once at the end of
     * runInternal.
     */
    private val calendarOperations = CalendarOperations(account)

    override suspend fun runInternal(account: AccountEntity): Int {
        if (items.isEmpty()) {
            return 0
        }

        // Items run sequentially; the account parameter of runInternal shadows the property, and
        // executeItem reads the property.
        items.forEach {
            executeItem(it)
        }

        // Runs after the loop so the local updates for all successful moves land in a single
        // batch.
        calendarRepository.safeBatchExecute(calendarOperations)

        return 0
    }

    private suspend fun executeItem(item: PIMInfo) {
        // Checks the local store first, then the online one; if neither has the event, or the
        // source mailbox or target server id is missing, the item returns without being marked
        // success or failed and without any remediation.
        val event = calendarRepository.getEventById(item.itemId)
                ?: calendarOnlineCalendarRepository.getEventById(item.itemId)
                ?: return

        val srcMailbox = mailboxRepository.getMailbox(item.srcMailboxKey)
                ?: return

        val targetFolderServerId = dstMailbox.serverId
                ?: return

        val syncer = davResourceManager.createCalDavSyncer(srcMailbox.toDavFolder(), account.getSyncRangeDays())
        val moveRequest = DavMoveItem(item.serverId, targetFolderServerId)
        // Any exception from the move is logged and turned into null, so it takes the failure path
        // below.
        val response = try {
            syncer.moveItem(moveRequest)
        } catch (e: Exception) {
            LogTimber.wtf(e, "Failed to move event to ${dstMailbox.displayName}")
            null
        }

        val accountName = account.emailAddress ?: throw NPDebug.shouldNotBeHere()
        val accountType = account.getAccountManagerType()

        if (response != null && response.result) {
            // Stores the server id and eTag returned for the moved event, keyed by the local item
            // id, so the batch can update the local record.
            val update = BatchEventOperation.UpdateResponseAdd(
                    item.itemId,
                    response.serverId,
                    event.customUid,
                    1,
                    response.eTag,
                    null,
                    null,
                    null)
            calendarOperations.addResponse(update)
            pimManager.successMoveItem(accountName, accountType, item.pimMove, item.serverId)
            item.setSuccess()
        } else {
            pimManager.remediationMoveItem(accountName, accountType, item.pimMove, srcMailbox)
            item.setFailed()
        }
    }
}
