/*
 * Downloads incremental changes for one notes label from Gmail by paging through the Gmail history
 * list, starting from the mailbox's stored sync key. Adds, changes and deletes are gathered across
 * all pages and then handed, with a NoteToEasConverter, to GmailPartialSyncDelegate. The worker is
 * also the delegate's repository, so the delegate calls back into it to find which message ids
 * already exist locally. The new history id is saved to the mailbox only after the delegate has
 * finished.
 */
package com.brivirix.hd3.api.gsuite.worker.notes

import android.text.TextUtils

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.util.Sets
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.Message
import com.google.common.collect.Maps
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GmailFolderReloadException
import com.brivirix.hd3.api.gsuite.exception.GmailPartialFailedException
import com.brivirix.hd3.api.gsuite.exception.GoogleInvalidSyncKey
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.model.GmailMessageChange
import com.brivirix.hd3.api.gsuite.model.GmailMessageId
import com.brivirix.hd3.api.gsuite.worker.DownSyncWorker
import com.brivirix.hd3.api.gsuite.worker.conveter.NoteToEasConverter
import com.brivirix.hd3.api.gsuite.worker.email.delegate.GmailPartialSyncDelegate
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.NoteFolderId
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.brivirix.hd3.domain.repository.NotesRepository

import java.io.IOException
import java.math.BigInteger

class GoogleNotesPartialDownSyncWorker(
    private val gmail: Gmail,
    private val account: AccountEntity,
    private val mailbox: MailboxEntity,
    private val adapter: BaseJobSyncAdapter,
    private val factory: DomainFactory
) : DownSyncWorker(LogTimberTree("GoogleSync", account.id)), GmailPartialSyncDelegate.IRepository {

    private val notesRepo: NotesRepository = factory.notesRepository
    private val delegate: GmailPartialSyncDelegate
    private val mailboxRepo: MailboxRepository

    init {
        // The delegate gets `this` as its repository, so isExistsServerIds, rebuildChangeItems and
        // isIgnoreUpdateData below answer its lookups.
        delegate = GmailPartialSyncDelegate(logTree, gmail, account, mailbox, adapter, CommandNotifier.NoNotifier, this, factory)
        mailboxRepo = factory.mailboxRepository
    }

    @Throws(
        IOException::class,
        GoogleResponseException::class,
        GmailPartialFailedException::class,
        GmailFolderReloadException::class,
        GoogleInvalidSyncKey::class
    )
    override suspend fun sync(): Int {
        try {
            performLoop()
        } catch (e: GoogleJsonResponseException) {
            e.printStackTrace()

            // Only Gmail JSON errors are converted, through the delegate's jsonError with -1;
            // every other exception from performLoop propagates unchanged.
            throw delegate.jsonError(e, -1)
        }

        // Reached only when performLoop finished without throwing.
        adapter.setMoreAvailable(null)

        return 0
    }


    @Throws(IOException::class, GoogleResponseException::class, GmailPartialFailedException::class)
    suspend fun performLoop(): Int {
        val syncKey = mailbox.syncKey
        // A key the delegate treats as an initial key is not used to query history; the partial
        // sync fails instead.
        if (delegate.isInitializeKey(syncKey)) {
            throw GmailPartialFailedException()
        }

        // A serverId that does not yield a NoteFolderId aborts the sync before any request is
        // made.
        val noteId = NoteFolderId.create(mailbox.serverId) ?: throw IOException()
        var isMore = false
        var nextPageToken: String? = null
        var nextSyncKey: BigInteger? = null

        logTree.logger.i("Sync start. [%s, Id[%s], ServerId[%s], SyncKey[%s], Type[%d]",
            adapter.collectionName, mailbox.id, noteId.id, mailbox.syncKey, mailbox.type)

        // Linked collections keep ids in the order the history entries were seen and drop ids
        // repeated across pages.
        val messageAdds = LinkedHashSet<GmailMessageId>()
        val messageChangeMap = LinkedHashMap<GmailMessageId, GmailMessageChange>()
        val messageDeletes = LinkedHashSet<GmailMessageId>()

        do {
            val historyList = gmail.users().history().list("me")
            // Every page uses the same start id; only the page token moves forward. A key that is
            // not numeric fails in toLong.
            historyList.startHistoryId = BigInteger.valueOf(syncKey!!.toLong())
            historyList.labelId = noteId.id

            if (!TextUtils.isEmpty(nextPageToken)) {
                historyList.pageToken = nextPageToken
            }

            // With pages of at most 20 records, 45 history records take three requests.
            historyList.maxResults = 20L

            // Execution
            val response = historyList.execute() ?: throw GmailPartialFailedException()
            val history = response.history

            // An empty page ends the loop but still takes response.historyId, so the key advances
            // even when nothing changed.
            if (history == null || history.isEmpty()) {
                nextSyncKey = response.historyId
                break
            }

            delegate.collectChanges(
                history,
                messageAdds,
                messageChangeMap,
                messageDeletes
            )

            nextPageToken = response.nextPageToken
            isMore = !TextUtils.isEmpty(nextPageToken)
            // The historyId from the last page fetched becomes the next sync key.
            nextSyncKey = response.historyId
        } while (isMore)

        // The change values are copied into a hash set, which does not keep the map's order.
        val messageChanges = Sets.newHashSet<GmailMessageChange>()
        messageChanges.addAll(messageChangeMap.values)

        val converter = NoteToEasConverter(noteId.id)
        delegate.performLoop(converter, messageAdds.toMutableList(), messageChanges, messageDeletes)
        // The key is stored only after delegate.performLoop returns. If it throws, the old key
        // remains and the same history is read again on the next sync.
        if (nextSyncKey != null) {
            mailbox.syncKey = nextSyncKey.toString()
            mailboxRepo.updateSyncKey(mailbox, mailbox.syncKey, true)
        }

        return 0
    }

    /**
     * Maps message id strings back to GmailMessageId objects. If two inputs share a messageId, the
     * later one wins, and strings the repository returns that were not asked for are skipped.
     */
    override fun isExistsServerIds(serverIds: Set<GmailMessageId>): Set<GmailMessageId> {
            val items = Maps.newHashMap<String, GmailMessageId>()
            serverIds.forEach {
                items[it.messageId] = it
            }

            val results = notesRepo.isExistsServerIds(mailbox, items.keys)
            val resultItems = Sets.newHashSet<GmailMessageId>()
            results.forEach {
                val serverId = items[it] ?: return@forEach
                resultItems.add(serverId)
            }

            return resultItems
    }

    override fun rebuildChangeItems(targetItems: List<Message>): List<String> {
        return delegate.rebuildTrashItems(targetItems)
    }

    /**
     * Notes never skip update data.
     */
    override fun isIgnoreUpdateData(message: Message): Boolean {
        return false
    }
}
