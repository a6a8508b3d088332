/*
 * Incrementally downloads one Gmail mailbox through the Gmail history API, using the mailbox's
 * stored sync key as the starting history id. sync repeats performLoop until the result says there
 * is nothing more. Each pass pages through history records, lets the delegate sort them into adds,
 * changes and deletes, and fetches the added messages. It then turns adds that already exist
 * locally into changes and drops changes that clash with pending local state changes. The delegate
 * applies what remains through a converter, and only afterwards is the new history id saved as the
 * sync key. The class is also the delegate's repository, answering existence and staleness queries
 * from the message repo.
 */
package com.brivirix.hd3.api.gsuite.worker.email

import android.text.TextUtils
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.util.Sets
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.Message
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GmailPartialFailedException
import com.brivirix.hd3.api.gsuite.exception.PriorityFocusInboxException
import com.brivirix.hd3.api.gsuite.extension.distinctByMessageId
import com.brivirix.hd3.api.gsuite.extension.mapToGmailMessageId
import com.brivirix.hd3.api.gsuite.helper.GmailLabelHelper
import com.brivirix.hd3.api.gsuite.helper.GmailLabelRefresher
import com.brivirix.hd3.api.gsuite.model.GmailMessageChange
import com.brivirix.hd3.api.gsuite.model.GmailMessageId
import com.brivirix.hd3.api.gsuite.worker.conveter.GmailToEasConverter
import com.brivirix.hd3.api.gsuite.worker.email.delegate.BatchSyncMessage
import com.brivirix.hd3.api.gsuite.worker.email.delegate.GmailPartialSyncDelegate
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.GmailAllMailId
import java.math.BigInteger

class GmailPartialDownSyncWorker(
    gmail: Gmail,
    account: AccountEntity,
    mailbox: MailboxEntity,
    mailboxes: List<MailboxEntity>,
    adapter: BaseJobSyncAdapter,
    windowSize: Int,
    private val extraType: Int,
    private val notifier: CommandNotifier,
    factory: DomainFactory
) : GmailBaseDownSyncWorker(
    gmail,
    account,
    mailbox,
    mailboxes,
    adapter,
    windowSize,
    factory
), GmailPartialSyncDelegate.IRepository {

    private val logtree: LogTimberTree = LogTimberTree(TAG, account.id)
    private val delegate: GmailPartialSyncDelegate = GmailPartialSyncDelegate(
        logtree, gmail, account, mailbox,
        adapter, notifier, this, factory
    )
    private val labelHelper = GmailLabelHelper(
        mailboxes,
        GmailLabelRefresher.BaseRefresher(account, adapter, factory)
    )

    /**
     * Google JSON errors are turned into a new exception by delegate.jsonError and rethrown. A
     * PriorityFocusInboxException ends the loop quietly. Other exceptions, such as
     * GmailPartialFailedException, propagate. On a normal finish the return value is 0 whatever
     * was received.
     */
    override suspend fun sync(): Int {
        LogTimber.v("_debug_ Sync start ${mailbox!!.serverId}")

        try {
            do {
                val result = performLoop()
            } while (result.hasNext())
        } catch (e: GoogleJsonResponseException) {
            e.printStackTrace()
            throw delegate.jsonError(e, extraType)
        } catch (e: PriorityFocusInboxException) {
            e.printStackTrace()
        } finally {
            LogTimber.v("_debug_ Sync done ${mailbox!!.serverId}")
        }

        adapter.moreAvailable = null
        return 0
    }

    /**
     * Fetches messages in groups of five, so 12 ids make batch calls of 5, 5 and 2. If an urgent
     * stop is seen after any group, everything fetched so far is discarded and an empty list is
     * returned. The result is deduplicated by message id.
     */
    private fun syncMessageItems(
        threadIds: List<GmailMessageId>
    ): List<GmailMessageId> {
        val partitions = Lists.partition(threadIds, 5)
        val messages = Lists.newArrayList<Message>()
        val batchMessage = BatchSyncMessage(gmail)

        for (partition in partitions) {
            messages.addAll(batchMessage.syncById(partition, true))

            if (notifier.isUrgencyStop) {
                logTree.logger.i("UrgencyStop!!")
                return listOf()
            }
        }

        return messages.distinctByMessageId().mapToGmailMessageId()
    }

    /**
     * Returns PartialSyncResult(totalReceives, 0), where totalReceives counts history records, not
     * messages. It throws if the mailbox has no usable sync key.
     */
    fun performLoop(): PartialSyncResult {
        val result: PartialSyncResult
        var moreItems: Boolean
        var syncKey: String? = mailbox!!.syncKey
        var totalReceives = 0
        var nextPageToken: String? = null
        var nextSyncKey: BigInteger? = null

        // A null key, or one the delegate treats as an initialization key, cannot seed a history
        // query, so the else branch throws GmailPartialFailedException.
        if (syncKey != null && !delegate.isInitializeKey(syncKey)) {
            LogTimber.tag(TAG, account.id)
                .i(
                    "Sync start. [%s, Id[%s], ServerId[%s], SyncKey[%s], Type[%d] ## PartialSync",
                    adapter.collectionName,
                    mailbox!!.id,
                    mailbox!!.serverId,
                    mailbox!!.syncKey,
                    mailbox!!.type
                )

            val messageStateChangeRepository = factory.messageStateChangeRepository
            val focusedInboxManager = factory.createFocusedInboxManager(account)
            val focusedInboxSyncManager = focusedInboxManager!!.createSyncManager(mailbox)
            // Every beginSync is paired with the endSync in the finally block, including on early
            // returns.
            focusedInboxSyncManager.beginSync()

            try {
                // These collections gather results from all history pages before anything is
                // written locally.
                val messageAdds = mutableSetOf<GmailMessageId>()
                val messageChangeMap = mutableMapOf<GmailMessageId, GmailMessageChange>()
                val messageDeletes = mutableSetOf<GmailMessageId>()

                do {
                    // Returning here leaves the sync key unchanged, so the next run replays the
                    // same history range.
                    if (notifier.isUrgencyStop) {
                        return PartialSyncResult(0, 0)
                    }

                    val listHistory = gmail.users().history().list("me")
                    // The stored key must parse as a long. A non-numeric key throws
                    // NumberFormatException.
                    listHistory.startHistoryId = BigInteger.valueOf(syncKey.toLong())

                    // All-mail history is requested without a label filter. Type 21 is filtered by
                    // INBOX, and other mailboxes by their own server id.
                    if (!GmailAllMailId.isAllMail(mailbox)) {
                        when (mailbox!!.type) {
                            21 -> listHistory.labelId = "INBOX"
                            else -> listHistory.labelId = mailbox!!.serverId
                        }
                    }

                    if (!TextUtils.isEmpty(nextPageToken)) {
                        listHistory.pageToken = nextPageToken
                    }

                    listHistory.maxResults = 25L
                    val response = listHistory.execute()

                    if (response == null) {
                        throw GmailPartialFailedException()
                    }

                    val changes = response.getHistory()

                    // An empty page ends paging and still records the returned historyId as the
                    // next key. Breaking here also skips reading moreItems on this path.
                    if (changes.isNullOrEmpty()) {
                        nextSyncKey = response.historyId
                        break
                    }

                    delegate.collectChanges(changes, messageAdds, messageChangeMap, messageDeletes)
                    nextPageToken = response.nextPageToken
                    // Paging continues only while the response carries a non-empty page token.
                    moreItems = !TextUtils.isEmpty(nextPageToken)
                    nextSyncKey = response.historyId
                    totalReceives += changes.size
                } while (moreItems)

                val messageChanges = Sets.newHashSet<GmailMessageChange>()
                messageChanges.addAll(messageChangeMap.values)

                // add/update message items
                val messageTotalAdds = syncMessageItems(messageAdds.stream().toList()).toMutableList()
                // syncMessageItems also returns an empty list on an urgent stop, so the flag is
                // checked again to tell that case apart from having no adds.
                if (notifier.isUrgencyStop) {
                    // An urgent stop during fetching returns before the sync key is saved.
                    return PartialSyncResult(0, 0)
                }

                // Alread added item, use update call;
                val results =
                    messageRepo.isExistsServerIds(account.id, messageTotalAdds.map { it.messageId }.toSet())
                // Adds whose ids already exist locally become updates. For example, with adds {A,
                // B} where A is stored, adds become {B} and the changes gain GmailMessageChange(A,
                // null, true).
                val changesItems = messageTotalAdds.filter { gmailMessageId ->
                    results.any { it == gmailMessageId.messageId }
                }
                messageTotalAdds.removeAll(changesItems.toSet())
                messageChanges.addAll(changesItems.map {
                    GmailMessageChange(it, null, true)
                })

                // Local Change][Sync][Conflict]
                val messageLocalChanges = messageStateChangeRepository.getPeekChange(account)
                // A server change is dropped when a pending local change has the same server id,
                // so this pass leaves the local edit in place. Adds and deletes are not filtered.
                val conflictItems = if (!messageLocalChanges.isNullOrEmpty()) {
                    messageLocalChanges.mapNotNull { localChange ->
                        messageChanges.firstOrNull {
                            localChange.serverId == it.id.messageId
                        }
                    }
                } else {
                    listOf()
                }
                if (conflictItems.isNotEmpty()) {
                    // Remove change Item to not conflict.
                    messageChanges.removeAll(conflictItems.toSet())
                    LogTimber.i("Conflict - local Change : messageIds [%s]", conflictItems.joinToString(",") {
                        it.id.messageId
                    })
                }

                LogTimber.i(">> %s adds[%d], changes[%d], deletes[%d]", mailbox!!.serverId, messageTotalAdds.size, messageChanges.size, messageDeletes.size)

                // Process loop
                val writer = GmailToEasConverter(
                    gmail,
                    factory,
                    focusedInboxSyncManager,
                    account.id,
                    mailbox!!.serverId,
                    labelHelper,
                    null
                )

                // sync...
                delegate.performLoop(writer, messageTotalAdds, messageChanges, messageDeletes)
                result = PartialSyncResult(totalReceives, 0)

                // Focused-inbox progress runs only after the delegate has processed this pass's
                // items.
                if (focusedInboxSyncManager.isNeedToSync) {
                    focusedInboxSyncManager.progressSync()
                }

                // The key advances only after processing succeeds. If the response had no
                // historyId, the key stays as it was.
                if (nextSyncKey != null) {
                    mailbox!!.syncKey = nextSyncKey.toString()
                    mailboxRepo.updateSyncKey(mailbox, mailbox!!.syncKey, true)
                }
            } finally {
                focusedInboxSyncManager.endSync()
            }
        } else {
            throw GmailPartialFailedException()
        }

        return result
    }

    /**
     * Maps each message id back to its GmailMessageId, queries the repo by the string ids, and
     * returns the original objects for the ids the repo reports. If the input holds two entries
     * with the same messageId, the later one wins.
     */
    override fun isExistsServerIds(serverIds: Set<GmailMessageId>): Set<GmailMessageId> {
        val items = Maps.newHashMap<String, GmailMessageId>()
        for (item in serverIds) {
            items.put(item.messageId, item)
        }

        val results = messageRepo.isExistsServerIds(account.id, items.keys)
        val resultItems = Sets.newHashSet<GmailMessageId>()

        for (result in results) {
            val id = items[result] ?: continue
            resultItems.add(id)
        }

        return resultItems
    }

    /**
     * Returns an empty list for any input.
     */
    override fun rebuildChangeItems(updateItems: List<Message>): List<String> {
        return emptyList()
    }

    /**
     * Skips an update only when a positive history id is stored and the incoming one is not newer.
     * With 500 stored, 480 is ignored and 520 is applied. With 0 stored, updates are always
     * applied.
     */
    override fun isIgnoreUpdateData(message: Message): Boolean {
        var historyId = messageRepo.findGmailHistoryIdMessageByServerId(account.id, message.id)

        if (historyId <= 0L) {
            return false
        }

        if (message.historyId == null) {
            return false
        }

        val newHistoryId = message.historyId.toLong()
        return newHistoryId <= historyId
    }

    companion object {
        /**
         * Used for this worker's log tree and its sync-start log tag.
         */
        private const val TAG = "GmailDownSync"
    }
}
