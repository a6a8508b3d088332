/*
 * Runs a full download of one Gmail label inside a focused-inbox sync session. The label's message
 * ids are listed page by page: unknown ids are fetched in full and added, while known ids are
 * fetched in minimal form and changed when their history id differs. Ids Gmail no longer lists are
 * deleted, but only after a complete listing that was not a load-more. Every batch passes through
 * GmailToEasConverter into the sync adapter. The page token is stored after each page so a
 * load-more run resumes there, and the history id read before the listing becomes the sync key
 * while the key is still initial.
 */
package com.brivirix.hd3.api.gsuite.worker.email

import android.text.TextUtils
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.Message
import com.google.common.collect.Lists
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.helper.GmailLabelHelper
import com.brivirix.hd3.api.gsuite.helper.GmailLabelRefresher
import com.brivirix.hd3.api.gsuite.worker.conveter.GmailToEasConverter
import com.brivirix.hd3.api.gsuite.worker.email.delegate.GmailFullSyncDelegate
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.manager.FocusedInboxSyncManager
import com.brivirix.hd3.domain.model.Format
import com.brivirix.hd3.domain.model.GmailAllMailId
import java.io.IOException

/**
 * Full Gmail down sync of one label: pages through messages.list, adds the messages not stored
 * locally, updates those whose history id moved and, once the whole label was listed, deletes
 * the local ones the server no longer lists. The profile's history id becomes the sync key, so
 * the next run can sync from the history.
 */
class GmailFullDownSyncWorker(
    gmail: Gmail,
    account: AccountEntity,
    mailbox: MailboxEntity,
    mailboxes: List<MailboxEntity>,
    adapter: BaseJobSyncAdapter,
    windowSize: Int,
    private val isLoadMore: Boolean,
    private val category: Int,
    private val maxMessageCount: Int,
    private val notifier: CommandNotifier,
    factory: DomainFactory
) : GmailBaseDownSyncWorker(gmail, account, mailbox, mailboxes, adapter, windowSize, factory) {

    private val delegate = GmailFullSyncDelegate(logTree, gmail, account, mailbox, adapter, notifier, factory)
    private val labelHelper = GmailLabelHelper(mailboxes, GmailLabelRefresher.BaseRefresher(account, adapter, factory))

    override suspend fun sync(): Int {
        // The focused inbox manager is asserted non-null, and endSync runs even when the loop
        // throws.
        val focusedInboxSyncManager = factory.createFocusedInboxManager(account)!!.createSyncManager(mailbox)
        focusedInboxSyncManager.beginSync()
        try {
            performLoop(focusedInboxSyncManager)
            if (focusedInboxSyncManager.isNeedToSync) {
                focusedInboxSyncManager.progressSync()
            }
        } catch (e: GoogleJsonResponseException) {
            // Only Gmail JSON errors are translated by the delegate for this category; other
            // exceptions propagate unchanged.
            throw delegate.jsonError(e, category)
        } finally {
            focusedInboxSyncManager.endSync()
        }
        // Also returns 0 after an urgency stop.
        return 0
    }

    private fun performLoop(focusedInboxSyncManager: FocusedInboxSyncManager) {
        // Read before the listing, so changes made while pages are fetched lie after the id that
        // may become the sync key.
        val historyId = gmail.users().getProfile("me").execute()?.historyId
        val localMessages = messageRepo.getGmailLocalMessages(account, mailbox.serverId)
        // Local messages without a server id are left out. The map goes from server id to stored
        // history id, which may be null.
        val localHistoryIds = localMessages.filter { it.serverId != null }.associate { it.serverId!! to it.historyId }
        val converter = GmailToEasConverter(gmail, factory, focusedInboxSyncManager, account.id, mailbox.serverId, labelHelper, null)
        val remoteIds = HashSet<String>()
        // A load-more goes on from the stored page token; a new full sync starts from the top.
        var pageToken: String? = if (isLoadMore) mailboxRepo.getNextPageToken(account, mailbox, category) else null

        logTree.logger.i("Sync start. [%s, Id[%s], ServerId[%s], SyncKey[%s], Type[%d]] ##FullSync",
            adapter.collectionName, mailbox.id, mailbox.serverId, mailbox.syncKey, mailbox.type)

        // Stopping here returns before any deletes, sync key or last full sync time are written.
        do {
            if (notifier.isUrgencyStop) {
                return
            }
            // Only ids and the next token are requested; spam and trash are excluded.
            val request = gmail.users().messages().list("me").setIncludeSpamTrash(false).setFields("messages/id,nextPageToken")
            request.maxResults = MAX_RESULT_SIZE
            // All Mail lists without a label filter. Mailbox type 21 lists INBOX, and any other
            // mailbox uses its own server id as the label id.
            if (!GmailAllMailId.isAllMail(mailbox)) {
                request.labelIds = listOf(if (mailbox.type == 21) "INBOX" else mailbox.serverId)
            }
            // Category 21 narrows the listing to the primary category through a search query.
            if (category == 21) {
                request.q = "category:primary"
            }
            if (!TextUtils.isEmpty(pageToken)) {
                request.pageToken = pageToken
            }
            val response = request.execute()
            val ids = response?.messages.orEmpty().map { it.id }
            pageToken = response?.nextPageToken
            remoteIds.addAll(ids)

            // Ids split by local presence: new ones are fetched full, known ones minimal.
            syncAdds(converter, ids.filter { !localHistoryIds.containsKey(it) })
            syncChanges(converter, ids.filter { localHistoryIds.containsKey(it) }, localHistoryIds)

            // Stored after every page, so an interrupted run can be continued; an empty string
            // marks the end of the listing.
            mailboxRepo.updateNextPageToken(account, mailbox, category, pageToken ?: "")
            mailbox.nextPageToken = pageToken ?: ""
        } while (!TextUtils.isEmpty(pageToken) && (maxMessageCount <= 0 || remoteIds.size < maxMessageCount))

        // Only a listing that reached the end tells which local messages left the label.
        if (TextUtils.isEmpty(pageToken) && !isLoadMore) {
            // e.g. local a, b and c, with a and c listed, delete b.
            val deletes = localHistoryIds.keys.filter { !remoteIds.contains(it) }.toMutableList()
            if (deletes.isNotEmpty()) {
                delegate.performDeleteItems(converter, deletes)
            }
        }

        // The sync key is set only while the delegate reports it as initial, so a full sync never
        // replaces a key already set.
        if (historyId != null && delegate.isInitializeKey(mailbox.syncKey)) {
            mailbox.syncKey = historyId.toString()
            mailboxRepo.updateSyncKey(mailbox, mailbox.syncKey, true)
        }
        mailboxRepo.updateLastFullSync(account, mailbox, category, System.currentTimeMillis())
    }

    private fun syncAdds(converter: GmailToEasConverter, ids: List<String>) {
        // Ids are fetched in chunks of ADD_SYNC_WINDOW_SIZE, one batch request each.
        for (chunk in Lists.partition(ids, ADD_SYNC_WINDOW_SIZE)) {
            val result = delegate.downloadBatchMessageListInternal(chunk, Format.Full)
            // Full messages without an internalDate are not added.
            val messages = result.messages.filter { it.internalDate != null }
            if (messages.isEmpty() && result.notFoundIds.isEmpty()) {
                continue
            }
            // Ids the batch did not find go out as deletes with the adds.
            parse(converter, messages, null, result.notFoundIds)
        }
    }

    private fun syncChanges(converter: GmailToEasConverter, ids: List<String>, localHistoryIds: Map<String, String?>) {
        for (chunk in Lists.partition(ids, UPDATE_SYNC_WINDOW_SIZE)) {
            val result = delegate.downloadBatchMessageListInternal(chunk, Format.Minimal)
            // Compared as strings: a Gmail history id of 123 matches a stored "123", and a null
            // stored value never matches a present id.
            val changes = result.messages.filter { it.historyId?.toString() != localHistoryIds[it.id] }
            if (changes.isEmpty() && result.notFoundIds.isEmpty()) {
                continue
            }
            parse(converter, null, changes, result.notFoundIds)
        }
    }

    private fun parse(converter: GmailToEasConverter, adds: List<Message>?, changes: List<Message>?, deletes: List<String>) {
        logTree.logger.i(">> Id[%d], ServerId[%s], Type[%d] -> DownSync [addItem:%d, updateItems:%d, deleteItems:%d] ##FullSync",
            mailbox.id, mailbox.serverId, mailbox.type, adds?.size ?: 0, changes?.size ?: 0, deletes.size)
        // The converter's execute result is handed to the adapter as one element.
        val element = converter.execute(adds, changes, deletes, false)
        try {
            adapter.parse(converter.serverId, element)
        } catch (e: IOException) {
            // An IOException from parsing becomes a GoogleResponseException carrying its message.
            throw GoogleResponseException(e, "IOException : ${e.message}")
        }
        // Sync status 64 is recorded after every parsed batch.
        mailboxRepo.updateSyncStatus(mailbox, 64)
    }
}
