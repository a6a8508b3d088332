package com.brivirix.hd3.api.gsuite.worker.email

import android.content.Context
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.BatchDeleteMessagesRequest
import com.google.api.services.gmail.model.BatchModifyMessagesRequest
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.base.protocol.namespace.Email.ReadElement
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.job.AbstractJob
import com.brivirix.hd3.api.gsuite.job.GmailJobChangeLabel
import com.brivirix.hd3.api.gsuite.job.GmailJobDeleteLabel
import com.brivirix.hd3.api.gsuite.worker.UpSyncWorker
import com.brivirix.hd3.api.gsuite.worker.conveter.ItemToResponseConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.GmailAllMailId
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.model.SystemLabel
import java.io.IOException

/**
 * Pushes local mail changes to Gmail as labels: read and flag changes become UNREAD and STARRED
 * label changes, deletes move the messages to the trash (from the trash they are deleted for
 * good), and the moves queued out of this folder (MessageMove) trade its label for the
 * destination's. Adds (drafts) go through the draft jobs, not through this worker.
 */
class GmailUpSyncWorker(
    private val context: Context,
    private val notifier: CommandNotifier,
    private val gmail: Gmail,
    private val account: AccountEntity,
    private val mailbox: MailboxEntity,
    mailboxes: List<MailboxEntity>,
    private val adapter: BaseJobSyncAdapter,
    private val factory: DomainFactory
) : UpSyncWorker(LogTimberTree("GmailUpSync", account.id), adapter, mailbox) {

    override suspend fun sync(adds: List<AddElement>?, changes: List<ChangeElement>?, deletes: List<DeleteElement>?, occurrenceChanges: List<ChangeElement>?, occurrenceDeletes: List<DeleteElement>?): Int {
        executeMoves()
        val changeResults = executeChanges(changes)
        val deleteResults = executeDeletes(deletes)
        if (changeResults == null && deleteResults == null) {
            return 0
        }

        val sync = ItemToResponseConverter(mailbox, ClassElement.EMAIL).execute(null, changeResults, deleteResults)
        try {
            adapter.parse(mailbox.serverId, sync)
        } catch (e: IOException) {
            logTree.logger.wtf(e)
            throw GoogleResponseException(e, "IOException : ${e.message}")
        }
        adapter.cleanup(false, false, true)
        return 0
    }

    /**
     * Changes with the same label additions and removals go out in one batch modify.
     */
    private suspend fun executeChanges(changes: List<ChangeElement>?): List<ResponseResultItem>? {
        if (changes.isNullOrEmpty()) {
            return null
        }
        val groups = LinkedHashMap<Pair<List<String>, List<String>>, MutableList<String>>()
        for (change in changes) {
            val email = change.mApplicationData?.mEmail ?: continue
            val serverId = change.mServerId?.value() ?: continue
            val addLabels = ArrayList<String>()
            val removeLabels = ArrayList<String>()
            email.mRead?.let {
                if (it.enumValue() == ReadElement.READ.enumValue()) removeLabels.add(SystemLabel.Unread.value) else addLabels.add(SystemLabel.Unread.value)
            }
            email.mFlag?.mStatus?.value()?.let {
                if (it == "2") addLabels.add(SystemLabel.Starred.value) else removeLabels.add(SystemLabel.Starred.value)
            }
            if (addLabels.isEmpty() && removeLabels.isEmpty()) {
                continue
            }
            groups.getOrPut(addLabels to removeLabels) { ArrayList() }.add(serverId)
        }
        val results = ArrayList<ResponseResultItem>()
        for ((labels, ids) in groups) {
            for (chunk in ids.chunked(BATCH_SIZE)) {
                val request = BatchModifyMessagesRequest().setIds(chunk).setAddLabelIds(labels.first).setRemoveLabelIds(labels.second)
                if (run(GmailJobChangeLabel(context, notifier, factory, request))) {
                    chunk.mapTo(results) { ResponseResultItem(null, ServerId(it)) }
                }
            }
        }
        return results
    }

    /**
     * Each destination's moves go out in batch modifies that take this folder's label off and put
     * the destination's on; a move without a destination (an archive) only takes the label off.
     * The primary inbox's label is INBOX; All Mail has none, so its moves take nothing off.
     */
    private suspend fun executeMoves() {
        val moves = factory.messageMoveRepository.getPeakMoves(account.id).filter { it.sourceFolderKey == mailbox.id && it.serverId != null }
        val label = when {
            mailbox.type == SystemLabel.Primary.mailboxType -> SystemLabel.Inbox.value
            GmailAllMailId.isAllMail(mailbox) -> null
            else -> mailbox.serverId
        }
        for ((destination, group) in moves.groupBy { it.destFolderId }) {
            for (chunk in group.chunked(BATCH_SIZE)) {
                val request = BatchModifyMessagesRequest().setIds(chunk.map { it.serverId })
                    .setAddLabelIds(listOf(destination).filter { it.isNotEmpty() }).setRemoveLabelIds(listOfNotNull(label))
                if (run(GmailJobChangeLabel(context, notifier, factory, request))) {
                    factory.messageMoveRepository.upsyncSuccessful(chunk.map { it.messageId }.toLongArray(), chunk.size)
                }
            }
        }
    }

    private suspend fun executeDeletes(deletes: List<DeleteElement>?): List<ResponseResultItem>? {
        if (deletes.isNullOrEmpty()) {
            return null
        }
        val ids = deletes.mapNotNull { it.mServerId?.value() }
        val results = ArrayList<ResponseResultItem>()
        for (chunk in ids.chunked(BATCH_SIZE)) {
            val job = if (mailbox.serverId == SystemLabel.Trash.value) {
                GmailJobDeleteLabel(context, notifier, factory, BatchDeleteMessagesRequest().setIds(chunk))
            } else {
                GmailJobChangeLabel(context, notifier, factory,
                    BatchModifyMessagesRequest().setIds(chunk).setAddLabelIds(listOf(SystemLabel.Trash.value)))
            }
            if (run(job)) {
                chunk.mapTo(results) { ResponseResultItem(null, ServerId(it)) }
            }
        }
        return results
    }

    /**
     * A failing batch is logged; its items get no results and the next batch still runs.
     */
    private suspend fun run(job: AbstractJob): Boolean {
        return try {
            job.run(account) == 0
        } catch (e: Exception) {
            logTree.logger.wtf(e)
            false
        }
    }

    companion object {
        private const val BATCH_SIZE = 100
    }
}
