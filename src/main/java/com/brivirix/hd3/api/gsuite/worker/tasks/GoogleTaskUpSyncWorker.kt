/*
 * Pushes locally added, deleted and changed task items to the server in batches, each batch run as
 * a separate add, delete or update job for the account. The result items of each kind are
 * collected, then the converter merges them into one protocol response tree. The adapter parses
 * that tree for the mailbox's server id, and cleanup runs afterwards. A batch that throws is
 * logged and skipped, so the merged response holds results only from batches that completed. An
 * IOException during parsing is rethrown as GoogleResponseException.
 */
package com.brivirix.hd3.api.gsuite.worker.tasks

import android.content.Context
import com.google.common.collect.Lists
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.base.protocol.namespace.TopLevelElement
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.job.GmailJobTaskAdd
import com.brivirix.hd3.api.gsuite.job.GmailJobTaskDelete
import com.brivirix.hd3.api.gsuite.job.GmailJobTaskUpdate
import com.brivirix.hd3.api.gsuite.worker.UpSyncWorker
import com.brivirix.hd3.api.gsuite.worker.conveter.ItemToResponseConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import java.io.IOException
import so.rework.app.desktop.BuildConfig

class GoogleTaskUpSyncWorker(
    val context: Context,
    val notifier: CommandNotifier,
    val account: AccountEntity,
    val mailbox: MailboxEntity,
    val adapter: BaseJobSyncAdapter,
    val factory: DomainFactory
) : UpSyncWorker(LogTimberTree("TaskUpSync", account.id), adapter, mailbox) {

    override suspend fun sync(adds: List<AddElement>?, changes: List<ChangeElement>?, deletes: List<DeleteElement>?, occurrenceChanges: List<ChangeElement>?, occurrenceDeletes: List<DeleteElement>?): Int {
        val converter = ItemToResponseConverter(mailbox, ClassElement.TASKS)

        // Adds run first, then deletes, then changes, one batch at a time. Each helper returns
        // null for a null or empty list, so the converter can receive null for any kind.
        val add = executeAddItems(adds)
        val ds = executeDeleteItems(deletes)
        val cs = executeChangeItems(changes)

        val sync = converter.execute(add, cs, ds)

        if (BuildConfig.DEBUG) {
            LogTimber.protocolLog(3, sync)
        }

        try {
            // The cast assumes the converter's result is a TopLevelElement. An IOException here is
            // logged and wrapped, which ends sync before cleanup.
            adapter.parse(mailbox.serverId, sync as TopLevelElement)
        } catch (e: IOException) {
            e.printStackTrace()
            logTree.logger.wtf(e)
            throw GoogleResponseException(e, "IOException : ${e.message}")
        }

        // Reached only when parsing succeeded.
        adapter.cleanup(false, false, true)


        // Returns 0 no matter how many items were sent or failed.
        return 0
    }

    /**
     * Copies the nullable list into a mutable one, so null and empty input are handled the same
     * way. If every batch fails, the result is an empty list, not null.
     */
    private suspend fun executeChangeItems(result: List<ChangeElement>?): List<ResponseResultItem>? {
        val items = mutableListOf<ChangeElement>()
        if (result != null) {
            items.addAll(result)
        }

        if (items.isEmpty()) {
            return null
        }

        val resultItems = mutableListOf<ResponseResultItem>()
        // Lists.partition splits the list into consecutive sublists of at most SYNC_WINDOW_SIZE
        // items. For example, 23 changes give batches of 10, 10 and 3, each sent as its own
        // GmailJobTaskUpdate.
        val patchSet = Lists.partition(items, SYNC_WINDOW_SIZE)
        patchSet.forEach { change ->
            val job = GmailJobTaskUpdate(context, notifier, mailbox, change, factory)
            try {
                job.run(account)
                resultItems.addAll(job.resultItems)
            } catch (e: Exception) {
                logTree.logger.wtf(e)
                e.printStackTrace()
                // continue with the next batch
            }
        }

        return resultItems
    }

    /**
     * Works like executeChangeItems, but builds delete jobs.
     */
    private suspend fun executeDeleteItems(result: List<DeleteElement>?): List<ResponseResultItem>? {
        val items = mutableListOf<DeleteElement>()
        if (result != null) {
            items.addAll(result)
        }

        if (items.isEmpty()) {
            return null
        }

        val resultItems = mutableListOf<ResponseResultItem>()
        val deleteSet = Lists.partition(items, SYNC_WINDOW_SIZE)
        deleteSet.forEach { delete ->
            val job = GmailJobTaskDelete(context, notifier, mailbox, delete, factory)

            try {
                job.run(account)
                resultItems.addAll(job.resultItems)
            } catch (e: Exception) {
                logTree.logger.wtf(e)
                e.printStackTrace()
                // continue with the next batch
            }
        }

        return resultItems
    }

    private suspend fun executeAddItems(result: List<AddElement>?): List<ResponseResultItem>? {
        // A single isNullOrEmpty check replaces the copy step used by the other two helpers, and
        // the caller's list is partitioned directly.
        if (result.isNullOrEmpty()) {
            return null
        }

        val resultItems = mutableListOf<ResponseResultItem>()
        val addSet = Lists.partition(result, SYNC_WINDOW_SIZE)
        addSet.forEach { add ->
            val job = GmailJobTaskAdd(context, notifier, mailbox, add, factory)

            try {
                job.run(account)
                resultItems.addAll(job.resultItems)
            } catch (e: Exception) {
                logTree.logger.wtf(e)
                e.printStackTrace()
                // continue with the next batch
            }
        }

        return resultItems
    }

    companion object {
        /**
         * The largest number of items handed to one add, delete or update job.
         */
        const val SYNC_WINDOW_SIZE = 10
    }
}
