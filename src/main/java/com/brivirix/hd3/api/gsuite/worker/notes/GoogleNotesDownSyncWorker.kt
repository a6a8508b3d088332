/*
 * Downloads the notes kept as Gmail messages under one label into the local notes store, one page
 * of message ids at a time. sync runs performLoop, which lists ids 20 per page, resuming from a
 * saved page token. Each page is split against the local notes into new and already-known
 * messages, and performLoopInternal fetches those through the shared GmailFullSyncDelegate. The
 * results are converted with NoteToEasConverter and handed to the adapter's parse. The highest
 * history id seen becomes the mailbox sync key, and deletions are computed only when listing began
 * at the first page.
 */
package com.brivirix.hd3.api.gsuite.worker.notes

import android.text.TextUtils

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.util.Lists
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.Message
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.TopLevelElement
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.worker.DownSyncWorker
import com.brivirix.hd3.api.gsuite.worker.conveter.NoteToEasConverter
import com.brivirix.hd3.api.gsuite.worker.email.delegate.GmailFullSyncDelegate
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.Format
import com.brivirix.hd3.domain.model.LocalNote
import com.brivirix.hd3.domain.model.NoteFolderId

import java.io.IOException

class GoogleNotesDownSyncWorker(
    private val gmail: Gmail,
    private val account: AccountEntity,
    private val mailbox: MailboxEntity,
    private val adapter: BaseJobSyncAdapter,
    private val factory: DomainFactory
) : DownSyncWorker(LogTimberTree("GoogleSync", account.id)) {
    private val notesRepo = factory.notesRepository
    private val mailboxRepo = factory.mailboxRepository
    /**
     * Built once per worker with CommandNotifier.NoNotifier and shared by every batch, delete pass
     * and error conversion below.
     */
    private val delegate: GmailFullSyncDelegate = GmailFullSyncDelegate(
        logTree,
        gmail,
        account,
        mailbox,
        adapter,
        CommandNotifier.NoNotifier,
        factory
    )

    /**
     * Always returns 0 when no exception escapes; Gmail JSON errors are rethrown as whatever
     * delegate.jsonError builds from them.
     */
    override suspend fun sync(): Int {
        try {
            performLoop()
            // Reached only after every page has been processed.
            adapter.setMoreAvailable(null)
        } catch (e: GoogleJsonResponseException) {
            throw delegate.jsonError(e, -1)
        }

        return 0
    }

    private fun performLoop() {
        // An empty or null saved token means listing starts at the first page; otherwise it
        // resumes where an earlier run stopped.
        var nextPageToken: String? = mailboxRepo.getNextPageToken(account, mailbox, -1)
        val startedFromFirstPage = TextUtils.isEmpty(nextPageToken)
        var isMore = false
        val collectRemoteItems = Lists.newArrayList<Message>()
        var noteId: NoteFolderId
        // Loaded once before paging and not reloaded, so every page is compared against the notes
        // that existed before this run.
        val localMessages = notesRepo.findLocalNotes(mailbox)

        logTree.logger.i("Sync start. [%s, Id[%s], ServerId[%s], SyncKey[%s], Type[%d]]", adapter.collectionName, mailbox.id, mailbox.serverId, mailbox.syncKey, mailbox.type)

        // If the server id yields no NoteFolderId, the method returns before the sync key,
        // last-full-sync time or cleanup are touched.
        noteId = NoteFolderId.create(mailbox.serverId) ?: return
        var newHistory = -1L

        // paging 관련해서 load를 하면서 Parser에 적용하기 위해서, result 를 수집한다.
        do {
            // Only ids and the page token are requested, so history ids come from the later batch
            // downloads, not from this listing.
            val request: Gmail.Users.Messages.List = gmail.users().messages().list("me")
                .setLabelIds(listOf(noteId.id))
                .setIncludeSpamTrash(false)
                .setFields("messages/id,nextPageToken")

            request.maxResults = 20L
            if (!TextUtils.isEmpty(nextPageToken)) {
                request.pageToken = nextPageToken
            }

            val result = request.execute()

            var remoteMessages: MutableList<Message>?
            if (result != null) {
                remoteMessages = result.messages
                nextPageToken = result.nextPageToken
            } else {
                nextPageToken = null
                remoteMessages = Lists.newArrayList()
            }

            if (remoteMessages == null) {
                remoteMessages = Lists.newArrayList()
            }
            collectRemoteItems.addAll(remoteMessages)

            // Copied because makeAddItems removes the new messages from this list, leaving only
            // known messages here as update candidates while collectRemoteItems keeps them all.
            val iMessages = Lists.newArrayList(remoteMessages)

            val addItems = makeAddItems(localMessages, iMessages)
            val latestHistoryId = performLoopInternal(localMessages, addItems, iMessages)
            newHistory = Math.max(newHistory, latestHistoryId)
            // Saved after each page so an interrupted run resumes at the next page; after the last
            // page the token becomes null.
            mailboxRepo.updateNextPageToken(account, mailbox, -1, nextPageToken)
            isMore = !TextUtils.isEmpty(nextPageToken)

        } while (isMore)


        // Left unchanged when no downloaded message carried a history id.
        if (newHistory != -1L) {
            mailbox.syncKey = newHistory.toString()
            mailboxRepo.updateSyncKey(mailbox, mailbox.syncKey, true)
        }

        // 변경분을 parser에 적용하기 위해 수집 작업한다.
        val deleteItems = if (startedFromFirstPage) makeDeleteItems(localMessages, collectRemoteItems) else emptyList()
        // deleteItems is empty unless listing began at the first page, because a resumed run never
        // saw earlier pages and every note on them would look deleted.
        if (deleteItems.isNotEmpty()) {
            val converter = NoteToEasConverter(noteId.id)
            delegate.performDeleteItems(converter, deleteItems.toMutableList())
        }

        // The sync's time is recorded whether or not pages are left.
        mailboxRepo.updateLastFullSync(account, mailbox, -1, System.currentTimeMillis())

        adapter.cleanup(false, false, true)
    }

    private fun getProcessStatus(): Int {
        // Always 64; written to the mailbox after each batch.
        return 64
    }

    private fun performLoopInternal(
        localMessage: List<LocalNote>,
        addItems: List<Message>,
        updateItems: List<Message>
    ): Long {
        var deleteMessages: MutableList<String>
        var removeItems: List<String>?
        var partitionMessages: List<List<Message>>
        var targetItems: List<Message>
        var deleteItems: MutableList<String>
        var minimalMessages: List<Message>
        var converter: NoteToEasConverter
        var element: TopLevelElement?
        var newHistory: Long
        val noteId = NoteFolderId.create(mailbox.serverId) ?: throw IOException()

        converter = NoteToEasConverter(noteId.id)
        newHistory = -1L

        // New messages are fetched in batches of five, so 12 new ids become batches of 5, 5 and 2,
        // each parsed separately.
        partitionMessages = com.google.common.collect.Lists.partition(addItems, ADD_SYNC_WINDOW_SIZE)

        for (messages in partitionMessages) {
            val result = delegate.downloadBatchItems(messages)
            // Messages that failed to download are turned into delete ids, and rebuildTrashItems
            // adds more ids to the same list.
            deleteMessages = delegate.getRemoteMessageDeletes(result.failedMessageList)
            targetItems = result.successMessageList!!

            newHistory = Math.max(newHistory, findLatestHistoryId(targetItems))

            removeItems = delegate.rebuildTrashItems(targetItems)
            deleteMessages.addAll(removeItems!!)

            logTree.logger.i(">> Id[%d], ServerId[%s], Type[%d] -> DownSync [addItem:%d, updateItems:%d, deleteItems:%d]", mailbox.id, mailbox.serverId, mailbox.type, addItems.size, 0, deleteMessages.size)

            element = converter.execute(targetItems, null, deleteMessages, false)

            try {
                adapter.parse(noteId.id, element!!)
            } catch (e: IOException) {
                e.printStackTrace()
                throw GoogleResponseException(e, "IOException : " + e.message)
            }

            mailboxRepo.updateSyncStatus(mailbox, getProcessStatus())
        }

        // Known messages go in batches of up to 50 and are fetched in Format.Minimal, enough to
        // compare history ids.
        partitionMessages = com.google.common.collect.Lists.partition(updateItems, UPDATE_SYNC_WINDOW_SIZE)

        for (messages in partitionMessages) {
            minimalMessages = delegate.downloadBatchMessageList(
                messages,
                Format.Minimal
            ).messages
            // Only messages whose history id differs from the stored sync key, or whose local note
            // has no key, are sent on.
            targetItems = makeUpdateItems(localMessage, minimalMessages)
            removeItems = delegate.rebuildTrashItems(targetItems)
            deleteItems = delegate.findDeleteItems(targetItems)
            deleteItems.addAll(removeItems!!)

            newHistory = Math.max(newHistory, findLatestHistoryId(minimalMessages))

            // A batch with nothing changed skips parsing but still records the process status.
            if (targetItems.isEmpty() && deleteItems.isEmpty()) {
                // ignore this
            } else {
                logTree.logger.i(">> Id[%d], ServerId[%s], Type[%d] -> DownSync [addItem:%d, updateItems:%d, deleteItems:%d]", mailbox.id, mailbox.serverId, mailbox.type, 0, targetItems.size, deleteItems.size)

                element = converter.execute(null, targetItems, deleteItems, false)

                try {
                    adapter.parse(noteId.id, element!!)
                } catch (e: IOException) {
                    e.printStackTrace()
                    throw GoogleResponseException(e, "IOException : " + e.message)
                }
            }

            mailboxRepo.updateSyncStatus(mailbox, getProcessStatus())
        }

        return newHistory
    }

    /**
     * Messages without a history id are skipped; an empty list or one with no ids returns -1.
     */
    private fun findLatestHistoryId(messages: List<Message>): Long {
        var newHistory = -1L
        messages.forEach {
            val historyId = it.historyId ?: return@forEach
            newHistory = Math.max(historyId.toLong(), newHistory)
        }

        return newHistory
    }

    /**
     * 이전에 수행했었던 [LocalNote]와 이번에 새롭게 수집한 [Message]를 손쉽게 비교할 수 있도록 인터페이스를 제공한다.
     */
    private fun makeUpdateItems(
        localMessages: List<LocalNote>,
        remoteMessages: List<Message>
    ): List<Message> {
        // With no local notes nothing counts as an update, although the update batches are still
        // downloaded.
        if (localMessages.isEmpty()) return emptyList()

        val updateItems = Lists.newArrayList<Message>()
        remoteMessages.forEach {
            var update = false
            // Ids match case-insensitively, and only the first matching note is checked. With a
            // stored key of "100", history id 105 is an update, 100 is not, and a message with no
            // matching note is never added.
            for ((_, serverId, syncKey) in localMessages) {
                if (serverId.equals(it.id, ignoreCase = true)) {
                    if (syncKey == null) {
                        update = true
                    } else if (it.historyId != null
                        && syncKey.toLong() != it.historyId.toLong()
                    ) {
                        update = true
                    }
                    break
                }
            }

            if (update) {
                updateItems.add(it)
            }
        }

        return updateItems
    }

    /**
     * 이전에 수행했었던 [LocalNote]와 이번에 새롭게 수집한 [Message]를 손쉽게 비교할 수 있도록 인터페이스를 제공한다.
     */
    private fun makeDeleteItems(
        localMessages: List<LocalNote>,
        remoteMessages: List<Message>
    ): List<String> {
        // Returns the server ids of local notes that appear in none of the collected remote
        // messages.
        if (localMessages.isEmpty()) return emptyList()

        val deleteItems = Lists.newArrayList<String>()
        for ((_, serverId) in localMessages) {
            var delete = true
            for (message in remoteMessages) {
                if (serverId.equals(message.id, ignoreCase = true)) {
                    delete = false
                    break
                }
            }

            // Notes with a null server id are never reported for deletion.
            if (delete && serverId != null) {
                deleteItems.add(serverId)
            }
        }

        return deleteItems
    }

    /**
     * 이전에 수행했었던 [LocalNote]와 이번에 새롭게 수집한 [Message]를 손쉽게 비교할 수 있도록 인터페이스를 제공한다.
     */
    private fun makeAddItems(
        localMessages: List<LocalNote>,
        remoteMessages: MutableList<Message>
    ): List<Message> {
        // With no local notes the caller's list itself is returned and nothing is removed from it,
        // so every message is both an add and an update candidate.
        if (localMessages.isEmpty()) return remoteMessages

        val addItems = Lists.newArrayList<Message>()
        for (message in remoteMessages) {
            var add = true

            for ((_, serverId) in localMessages) {
                if (serverId.equals(message.id, ignoreCase = true)) {
                    add = false
                    break
                }
            }

            if (add) {
                addItems.add(message)
            }
        }

        // Mutates the caller's list, leaving only messages that already have a local note.
        remoteMessages.removeAll(addItems)

        return addItems
    }

    companion object {
        /**
         * New messages are downloaded whole, five at a time; known ones are checked fifty at a
         * time.
         */
        private const val ADD_SYNC_WINDOW_SIZE = 5
        private const val UPDATE_SYNC_WINDOW_SIZE = 50
    }
}
