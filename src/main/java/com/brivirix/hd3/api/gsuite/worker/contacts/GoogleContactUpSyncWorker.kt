/*
 * Sends contact adds, deletes and changes upstream and feeds the outcome back into the sync
 * adapter. The three helpers run in that order: adds, then deletes, then changes. Each one splits
 * its list into windows of SYNC_WINDOW_SIZE, runs one job per window, and gathers the jobs' result
 * items. ItemToResponseConverter then turns the three result lists into a single sync element. The
 * adapter parses that element under the mailbox's server id, and cleanup is called only after the
 * parse succeeds.
 */
package com.brivirix.hd3.api.gsuite.worker.contacts

import android.content.Context

import com.google.api.client.util.Lists
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.job.GmailJobContactAdd
import com.brivirix.hd3.api.gsuite.job.GmailJobContactDelete
import com.brivirix.hd3.api.gsuite.job.GmailJobContactUpdate
import com.brivirix.hd3.api.gsuite.worker.UpSyncWorker
import com.brivirix.hd3.api.gsuite.worker.conveter.ItemToResponseConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ResponseResultItem

import java.io.IOException

import so.rework.app.desktop.BuildConfig

/**
 * Each batch job is built from the same context, notifier, mailbox and factory, and run for the
 * held account.
 */
class GoogleContactUpSyncWorker(
    private val context: Context,
    private val notifier: CommandNotifier,
    private val account: AccountEntity,
    private val mailbox: MailboxEntity,
    private val adapter: BaseJobSyncAdapter,
    private val factory: DomainFactory
) : UpSyncWorker(LogTimberTree("ContactUpSync", account.id), adapter, mailbox) {

    /**
     * Always returns 0 when it finishes. A failed batch is only logged, but an IOException while
     * parsing the assembled element escapes as GoogleResponseException.
     */
    @Throws(IOException::class, GoogleResponseException::class)
    override suspend fun sync(
        adds: List<AddElement>?,
        changes: List<ChangeElement>?,
        deletes: List<DeleteElement>?,
        occurrenceChanges: List<ChangeElement>?,
        occurrenceDeletes: List<DeleteElement>?
    ): Int? {
        // The converter is bound to this mailbox and the contacts class, so the element it builds
        // is a contacts response.
        val responseMaker = ItemToResponseConverter(mailbox, ClassElement.CONTACTS)
        // Each helper returns null when its input is null or empty, and those nulls are passed to
        // the converter unchanged.
        val addItems = executeAddItems(adds)
        val deletedItems = executeDeleteItems(deletes)
        val changeItems = executeChangeItems(changes)

        val syncElement = responseMaker.execute(
            addItems, changeItems, deletedItems
        )

        // The built element is dumped to the protocol log only in debug builds.
        if (BuildConfig.DEBUG) {
            LogTimber.protocolLog(3, syncElement)
        }

        // IOException from parsing is wrapped so callers see GoogleResponseException, with the
        // message prefixed by "IOException : ".
        try {
            adapter.parse(mailbox.serverId, syncElement!!)
        } catch (e: IOException) {
            e.printStackTrace()
            throw GoogleResponseException(e, "IOException : " + e.message)
        }

        // Not reached when parsing throws.
        adapter.cleanup(false, false, true)

        return 0
    }

    /**
     * Copies the nullable input into a mutable list before partitioning. For example, 23 changes
     * become windows of 10, 10 and 3, which gives three GmailJobContactUpdate runs. A window that
     * throws is logged and skipped, so its items get no result. If every window fails, an empty
     * list is returned rather than null.
     */
    private fun executeChangeItems(changes: List<ChangeElement>?): List<ResponseResultItem>? {
        val changeList: MutableList<ChangeElement> = Lists.newArrayList()
        changes?.let {
            changeList.addAll(it)
        }
        if (changeList.isEmpty()) {
            return null
        }

        val resultItems: MutableList<ResponseResultItem> = Lists.newArrayList()
        val result = com.google.common.collect.Lists.partition(changeList, SYNC_WINDOW_SIZE)

        // Windows run one after another, each with the account and a null second argument.
        result.forEach {
            val job = GmailJobContactUpdate(context, notifier, mailbox, it, factory)
            try {
                job.run(account, null)
                resultItems.addAll(job.resultItems)
            } catch (e: Exception) {
                logTree.logger.wtf(e)
                e.printStackTrace()
            }
        }

        return resultItems
    }

    /**
     * Same windowing and failure handling as the change path, but with delete jobs.
     */
    private fun executeDeleteItems(deletes: List<DeleteElement>?): List<ResponseResultItem>? {
        val deleteList: MutableList<DeleteElement> = Lists.newArrayList()
        deletes?.let {
            deleteList.addAll(it)
        }
        if (deleteList.isEmpty()) {
            return null
        }

        val resultItems: MutableList<ResponseResultItem> = Lists.newArrayList()
        val result = com.google.common.collect.Lists.partition(deleteList, SYNC_WINDOW_SIZE)

        result.forEach {
            val job = GmailJobContactDelete(context, notifier, mailbox, it, factory)
            try {
                job.run(account, null)
                resultItems.addAll(job.getResultItems())
            } catch (e: Exception) {
                logTree.logger.wtf(e)
                e.printStackTrace()
            }
        }

        return resultItems
    }

    /**
     * The list is partitioned directly; isNullOrEmpty smart-casts it to non-null here.
     */
    private fun executeAddItems(adds: List<AddElement>?): List<ResponseResultItem>? {
        if (adds.isNullOrEmpty()) {
            return null
        }

        val resultItems: MutableList<ResponseResultItem> = Lists.newArrayList()
        val result = com.google.common.collect.Lists.partition(adds, SYNC_WINDOW_SIZE)

        result.forEach {
            val job = GmailJobContactAdd(context, notifier, mailbox, it, factory)
            try {
                job.run(account, null)
                resultItems.addAll(job.getResultItems())
            } catch (e: Exception) {
                logTree.logger.wtf(e)
                e.printStackTrace()
            }
        }

        return resultItems
    }

    companion object {
        /**
         * One window size is shared by the add, delete and change batches.
         */
        private const val SYNC_WINDOW_SIZE = 10
    }
}
