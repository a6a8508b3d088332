/*
 * Sends the notes mailbox's pending adds, deletes and changes as three jobs, one per kind, and
 * collects each job's result items. Adds run first, then deletes, then changes, and each kind is
 * sent whole with no batching. The results go through ItemToResponseConverter as a NOTES response
 * that the adapter parses, after which the adapter cleans up.
 */
package com.brivirix.hd3.api.gsuite.worker.notes

import android.content.Context
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.job.AbstractJob
import com.brivirix.hd3.api.gsuite.job.GmailJobNoteAdd
import com.brivirix.hd3.api.gsuite.job.GmailJobNoteDelete
import com.brivirix.hd3.api.gsuite.job.GmailJobNoteUpdate
import com.brivirix.hd3.api.gsuite.worker.UpSyncWorker
import com.brivirix.hd3.api.gsuite.worker.conveter.ItemToResponseConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import java.io.IOException

/**
 * Pushes locally added, changed and deleted notes to the Gmail notes label, then feeds the
 * results back through the adapter as a sync response for this mailbox.
 */
class GoogleNotesUpSyncWorker(
    val context: Context,
    val notifier: CommandNotifier,
    val account: AccountEntity,
    val mailbox: MailboxEntity,
    val adapter: BaseJobSyncAdapter,
    val factory: DomainFactory
) : UpSyncWorker(LogTimberTree("NotesUpSync", account.id), adapter, mailbox) {

    override suspend fun sync(adds: List<AddElement>?, changes: List<ChangeElement>?, deletes: List<DeleteElement>?, occurrenceChanges: List<ChangeElement>?, occurrenceDeletes: List<DeleteElement>?): Int {
        val addResults = execute(adds) { GmailJobNoteAdd(context, notifier, mailbox, it, factory.emlManager, factory) }
        val deleteResults = execute(deletes) { GmailJobNoteDelete(context, notifier, mailbox, it, factory) }
        val changeResults = execute(changes) { GmailJobNoteUpdate(context, notifier, mailbox, it, factory.emlManager, factory) }
        // Nothing is reported only when every kind had no items; a kind whose job failed gives an
        // empty list and still leads to parsing.
        if (addResults == null && deleteResults == null && changeResults == null) {
            return 0
        }

        val sync = ItemToResponseConverter(mailbox, ClassElement.NOTES).execute(addResults, changeResults, deleteResults)
        // An IOException from parsing ends the sync as a GoogleResponseException, after the server
        // has already changed.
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
     * Runs one job over all the items; a failing job is logged and its items get no results. No
     * items give null.
     */
    private suspend fun <T> execute(items: List<T>?, create: (List<T>) -> AbstractJob): List<ResponseResultItem>? {
        if (items.isNullOrEmpty()) {
            return null
        }
        val job = create(items)
        return try {
            // The return value of run is not looked at; what the job put in resultItems is the
            // result.
            job.run(account)
            // A job of any other type yields no results.
            when (job) {
                is GmailJobNoteAdd -> job.resultItems
                is GmailJobNoteUpdate -> job.resultItems
                is GmailJobNoteDelete -> job.resultItems
                else -> emptyList()
            }
        } catch (e: Exception) {
            logTree.logger.wtf(e)
            emptyList()
        }
    }
}
