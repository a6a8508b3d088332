/*
 * Applies one mailbox's incremental Gmail changes to the local store. collectChanges folds History
 * records into add, change and delete id sets and checks them against the ids the repository
 * already holds. performLoop takes sets of those kinds: it drops deleted ids from the other two,
 * fetches changed messages in one Minimal batch and new ones in Full groups of five, and passes
 * each converted sync element to the adapter. jsonError turns a 404 into a reset of the stored
 * paging token, sync key and last-full-sync value, then throws GmailPartialFailedException.
 */
package com.brivirix.hd3.api.gsuite.worker.email.delegate

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.util.Lists
import com.google.api.client.util.Sets
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.History
import com.google.api.services.gmail.model.Message
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GmailPartialFailedException
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.model.GmailMessageChange
import com.brivirix.hd3.api.gsuite.model.GmailMessageId
import com.brivirix.hd3.api.gsuite.worker.conveter.AbstractEasConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.Format
import kotlinx.coroutines.Dispatchers
import so.rework.app.desktop.BuildConfig
import java.io.IOException

class GmailPartialSyncDelegate(
        logger: LogTimberTree,
        gmail: Gmail,
        private val account: AccountEntity,
        private val mailbox: MailboxEntity,
        private val adapter: BaseJobSyncAdapter,
        notifier: CommandNotifier?,
        private val repository: IRepository,
        private val factory: DomainFactory
) : GmailSyncDelegate(logger, gmail, account, mailbox, notifier, factory) {

    private val mailboxRepo = factory.mailboxRepository

    private val dispatcher by lazy { Dispatchers.IO.limitedParallelism(2) }

    /**
     * Adds are parsed group by group before any change or delete is parsed, so an IOException in a
     * later group leaves earlier groups applied. Each IOException from the adapter is rethrown as
     * GoogleResponseException.
     */
    @Throws(GoogleResponseException::class, IOException::class)
    fun performLoop(converter: AbstractEasConverter<Message>, messageAddIds: MutableList<GmailMessageId>, messageChange: MutableSet<GmailMessageChange>, messageDeleteIds: MutableSet<GmailMessageId>) {
        // Remove the delete
        messageAddIds.removeAll(messageDeleteIds)

        // A deleted id must not also be fetched as a change: if A and B are changed and B is
        // deleted, only A is downloaded and B goes to the final delete set.
        for (delete in messageDeleteIds) {
            messageChange.removeIf { it.id == delete }
        }

        val messageAdds = createMessages(messageAddIds)
        val messageEntireChanges = createEntireChangeMessages(messageChange)
        val messageDeletes = createMessages(messageDeleteIds.toList())

        // 변경 데이터는 일괄 처리함.
        val updateBatchResult = downloadBatchMessageList(messageEntireChanges.toList(), Format.Minimal)
        // Ids reported as not found by the batch join this collection, which is later added to the
        // final delete set.
        val messageNotFounds = findDeleteItems(updateBatchResult.messages)

        if (updateBatchResult.notFoundIds.isNotEmpty()) {
            messageNotFounds.addAll(updateBatchResult.notFoundIds)
        }

        // Runs over every message the batch returned, including the ones that isIgnoreUpdateData
        // skips below, and its result joins the final delete set.
        val rebuildDeleteItems = repository.rebuildChangeItems(updateBatchResult.messages)

        val changeItems = Lists.newArrayList<Message>()

        var countOfIgnoredItem = 0

        // Ignored messages are only counted for the log line; they are neither sent as changes nor
        // deleted.
        updateBatchResult.messages.forEach {
            if (repository.isIgnoreUpdateData(it)) {
                countOfIgnoredItem++
            } else {
                changeItems.add(it)
            }
        }

        if (countOfIgnoredItem > 0) {
            logtree.logger.i(">> Ignored the update item as historyId has not changed. (count:%d)", countOfIgnoredItem)
        }

        // Splits the adds into groups of five, so 12 new ids are fetched and parsed as 5, 5 and 2,
        // with one adapter call per group that has work.
        val messagePartitions = com.google.common.collect.Lists.partition(Lists.newArrayList(messageAdds), 5)

        for (m in messagePartitions) {
            // 새로운 Message 들을 Fetch해옴.
            val downloadResult = downloadMessageList(m, Format.Full)

            val addItems = downloadResult.successMessageList
            // This group's list is kept apart from the list from the change batch, which is what
            // joins the final delete set.
            val addRebuildDeleteItems = repository.rebuildChangeItems(addItems)

            // Messages that failed to download in this group are turned into deletes here rather
            // than retried.
            val deleteItems = getRemoteMessageDeletes(downloadResult.failedMessageList)
            deleteItems.addAll(addRebuildDeleteItems)

            val realNewItems = Lists.newArrayList<Message>()

            // A message without internalDate is neither added nor deleted, so it stays out of the
            // local store until a later sync brings it again.
            for (item in addItems) {
                if (item.internalDate == null) {
                    logtree.logger.i(">> ignore the message because internalDate is null. messageId[${item.id}]")
                } else {
                    realNewItems.add(item)
                }
            }

            // A group with no new items and no deletes skips the converter and adapter but still
            // reaches the status update below.
            if (realNewItems.isNotEmpty() || deleteItems.isNotEmpty()) {
                logtree.logger.i(">> Id[%d], ServerId[%s], Type[%d] -> DownSync [addItem:%d, updateItems:%d, notFoundDeleteItems:%d]",
                        mailbox.id, mailbox.serverId, mailbox.type, realNewItems.size, 0, deleteItems.size)

                // The changes argument is null here; changes from the batch are sent only once,
                // after all add groups.
                val syncElement = converter.execute(realNewItems, null, deleteItems, false)

                if (BuildConfig.DEBUG) {
                    LogTimber.v("SyncLog %s", syncElement)
                }

                try {
                    adapter.parse(converter.serverId, syncElement)
                } catch (e: IOException) {
                    e.printStackTrace()
                    throw GoogleResponseException(e, "IOException : ${e.message}")
                }
            }

            // Runs after every group, including groups that had nothing to parse.
            mailboxRepo.updateSyncStatus(mailbox, 64)
        }

        // Collects the deletes from history, the ids not found in the change batch and the ids
        // from rebuildChangeItems on that batch into one list.
        val finalDeleteItems = getRemoteMessageDeletes(messageDeletes)
        finalDeleteItems.addAll(messageNotFounds)
        finalDeleteItems.addAll(rebuildDeleteItems)

        try {
            // This return sits inside the try, so an empty round returns before any converter or
            // adapter call.
            if (changeItems.isEmpty() && finalDeleteItems.isEmpty()) {
                return
            }

            logtree.logger.i(">> Id[%d], ServerId[%s], Type[%d] -> DownSync [addItem:%d, updateItems:%d, deleteItems:%d]",
                    mailbox.id, mailbox.serverId, mailbox.type, 0, changeItems.size, finalDeleteItems.size)

            // Changes and deletes go out in one element with the adds argument null, the reverse
            // of the per-group call above.
            val syncElement = converter.execute(null, changeItems, finalDeleteItems, false)

            if (BuildConfig.DEBUG) {
                LogTimber.v("SyncLog %s", syncElement)
            }

            adapter.parse(converter.serverId, syncElement)
        } catch (e: IOException) {
            e.printStackTrace()
            throw GoogleResponseException(e, "IOException : ${e.message}")
        }
    }

    /**
     * For any status other than 404 the exception is returned, not thrown, so the caller decides
     * whether to throw it. A 404 never returns normally.
     */
    @Throws(GmailPartialFailedException::class)
    fun jsonError(e: GoogleJsonResponseException, extraType: Int): GoogleJsonResponseException {
        // 404 에러 발생하면 .. 처음부터 다시 시작함.
        return if (e.statusCode == 404) {
            LogTimber.wtf(e)
            // The stored values are cleared first and then the in-memory mailbox fields, so both
            // agree before the sync key is wiped.
            mailboxRepo.updateNextPageToken(account, mailbox, extraType, "")
            mailboxRepo.updateSyncKey(mailbox, "", true)
            mailboxRepo.updateLastFullSync(account, mailbox, extraType, 0)
            mailbox.nextPageToken = ""
            mailbox.syncKey = ""
            // A failure here is only logged, so GmailPartialFailedException is still thrown after
            // a failed wipe.
            try {
                adapter.wipeAndInitSyncKey()
            } catch (ex: Exception) {
                LogTimber.wtf(ex)
            }
            throw GmailPartialFailedException()
        } else {
            e
        }
    }

    /**
     * The three collections are filled in place. Duplicate ids merge because adds and deletes are
     * sets and changes are keyed by id.
     */
    fun collectChanges(histories: List<History>, messageAdds: MutableSet<GmailMessageId>, messageChangeMap: MutableMap<GmailMessageId, GmailMessageChange>, messageDeletes: MutableSet<GmailMessageId>) {
        histories.forEach { history ->
            val messages = history.messages ?: return@forEach

            // A history record whose messages list is null or empty is skipped whole, even if it
            // lists added or deleted messages.
            if (messages.isEmpty()) {
                return@forEach
            }

            val messageAddItems = history.messagesAdded
            val messageDeleteItems = history.messagesDeleted
            val labelsAddItems = history.labelsAdded
            val labelsRemovedItems = history.labelsRemoved

            if (messageAddItems != null && messageAddItems.isNotEmpty()) {
                messageAddItems.forEach { item ->
                    val id = item.message.id
                    val threadId = item.message.threadId
                    messageAdds.add(GmailMessageId(id, threadId))
                }
            }

            if (messageDeleteItems != null && messageDeleteItems.isNotEmpty()) {
                messageDeleteItems.forEach { item ->
                    val id = item.message.id
                    val threadId = item.message.threadId
                    messageDeletes.add(GmailMessageId(id, threadId))
                }
            }

            // 레이블
            if (labelsAddItems != null && labelsAddItems.isNotEmpty()) {
                labelsAddItems.forEach { item ->
                    val id = item.message.id
                    val threadId = item.message.threadId
                    val messageId = GmailMessageId(id, threadId)
                    // Label additions and removals share one map entry per id, created on first
                    // sight, so several label events on one message update the same
                    // GmailMessageChange.
                    var changeMessage = messageChangeMap[messageId]

                    if (changeMessage == null) {
                        changeMessage = GmailMessageChange(messageId, null, false, 0L)
                        messageChangeMap[messageId] = changeMessage
                    }

                    item.message?.let {
                        // A history record without an id passes 0 as the history value.
                        changeMessage.updateLabels(history.id?.toLong() ?: 0, it.labelIds)
                    }
                }
            }

            if (labelsRemovedItems != null && labelsRemovedItems.isNotEmpty()) {
                labelsRemovedItems.forEach { item ->
                    val id = item.message.id
                    val threadId = item.message.threadId
                    val messageId = GmailMessageId(id, threadId)
                    var changeMessage = messageChangeMap[messageId]

                    if (changeMessage == null) {
                        changeMessage = GmailMessageChange(messageId, null, false, 0L)
                        messageChangeMap[messageId] = changeMessage
                    }

                    item.message?.let {
                        changeMessage.updateLabels(history.id?.toLong() ?: 0, it.labelIds)
                    }
                }
            }
        }

        // Check Add && changes
        val messageChangeIds = messageChangeMap.keys
        // An id with label changes that is not yet stored locally becomes an add, so it is fetched
        // in full instead of being updated.
        val messageChangeToAdds = checkChangeToAddItems(messageChangeIds)

        if (messageChangeToAdds.isNotEmpty()) {
            messageChangeToAdds.forEach {
                messageChangeMap.remove(it)
            }
            messageAdds.addAll(messageChangeToAdds)
        }

        // Runs after the move above, so it checks the ids moved from changes as well as the adds
        // from history.
        val messageAddToChanges = checkAddItems(messageAdds)

        if (messageAddToChanges.isNotEmpty()) {
            messageAdds.removeAll(messageAddToChanges)
            messageAddToChanges.forEach {
                // An add for a message that is already stored becomes a change entry with the
                // third argument true, where entries built from label events pass false.
                messageChangeMap[it] = GmailMessageChange(it, null, true, 0L)
            }
        }
    }

    /**
     * Returns the subset of messageAdds that isExistsServerIds reports as already stored; with no
     * adds or no matches the result is empty.
     */
    private fun checkAddItems(messageAdds: Set<GmailMessageId>): Set<GmailMessageId> {
        if (messageAdds.isEmpty()) {
            return Sets.newHashSet<GmailMessageId>()
        }

        val allAddItems = Sets.newHashSet<GmailMessageId>()
        allAddItems.addAll(messageAdds)
        val changeItems = Sets.newHashSet<GmailMessageId>()

        val existMessageServerIds = repository.isExistsServerIds(allAddItems)

        if (existMessageServerIds.isEmpty()) {
            return emptySet()
        }

        for (m in messageAdds) {
            if (existMessageServerIds.contains(m)) {
                changeItems.add(m)
            }
        }

        return changeItems
    }

    /**
     * Returns the subset of messageChanges that isExistsServerIds does not report as stored. It
     * makes the same repository call as checkAddItems, keeping the opposite side.
     */
    private fun checkChangeToAddItems(messageChanges: Set<GmailMessageId>): Set<GmailMessageId> {
        if (messageChanges.isEmpty()) {
            return Sets.newHashSet<GmailMessageId>()
        }

        val allIds = Sets.newHashSet<GmailMessageId>()
        allIds.addAll(messageChanges)

        val existMessageServerIds = repository.isExistsServerIds(allIds)
        val addItems = Sets.newHashSet<GmailMessageId>()

        for (m in messageChanges) {
            if (!existMessageServerIds.contains(m)) {
                addItems.add(m)
            }
        }

        return addItems
    }

    /**
     * Local-store hooks the delegate needs: which ids already exist, the ids to delete after
     * rebuilding a set of messages, and whether a fetched update can be skipped.
     */
    interface IRepository {
        /**
         * The result is compared by GmailMessageId equality, so it must hold ids equal to the ones
         * passed in.
         */
        fun isExistsServerIds(serverIds: Set<GmailMessageId>): Set<GmailMessageId>
        /**
         * The returned strings are added straight to the delete lists passed to the converter.
         */
        fun rebuildChangeItems(updateItems: List<Message>): List<String>
        fun isIgnoreUpdateData(message: Message): Boolean
    }
}
