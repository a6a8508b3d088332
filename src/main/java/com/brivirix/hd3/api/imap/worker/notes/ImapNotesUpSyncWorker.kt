/*
 * Uploads locally added, deleted and changed notes to the mailbox's IMAP folder, then passes the
 * server's results back to the sync adapter. sync opens the folder named by the mailbox server id
 * for reading and writing. It runs adds, then deletes, then changes, and each kind is split into
 * batches that a job uploads. A converter merges the three result lists into elements, which the
 * adapter parses before it cleans up. The IMAP manager stays open for the whole pass and is shared
 * by the add and change jobs.
 */
package com.brivirix.hd3.api.imap.worker.notes

import android.content.Context
import android.util.Log

import com.google.common.collect.Lists
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.imap.exception.ImapResponseException
import com.brivirix.hd3.api.imap.job.ImapJobNoteDelete
import com.brivirix.hd3.api.imap.job.JobImapAddNote
import com.brivirix.hd3.api.imap.job.JobImapUpdateNote
import com.brivirix.hd3.api.imap.worker.UpSyncWorker
import com.brivirix.hd3.api.imap.worker.converter.ItemToResponseConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.manager.IMAPManager
import com.brivirix.hd3.domain.model.MeetingResponseId
import com.brivirix.hd3.domain.model.NoteFolderId
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.utils.mime.mail.Folder

import java.io.IOException

import so.rework.app.desktop.BuildConfig

/**
 * The log tree tags every entry with "NoteUpSync" and the account id, so each account's upload log
 * can be told apart.
 */
class ImapNotesUpSyncWorker(
    val context: Context,
    val notifier: CommandNotifier,
    val account: AccountEntity,
    val mailbox: MailboxEntity,
    val adapter: BaseJobSyncAdapter,
    val factory: DomainFactory
) : UpSyncWorker(LogTimberTree("NoteUpSync", account.id), adapter, mailbox) {

    companion object {
        /**
         * Largest number of elements handed to one job. For example, 23 adds become batches of 10,
         * 10 and 3.
         */
        const val SYNC_WINDOW_SIZE = 10
    }

    override suspend fun sync(
        adds: List<AddElement>?,
        changes: List<ChangeElement>?,
        deletes: List<DeleteElement>?,
        occurrenceChanges: List<ChangeElement>?,
        occurrenceDeletes: List<DeleteElement>?,
        meetingResponseIds: List<MeetingResponseId>
    ): Int {
        // use closes the manager when the block ends, whether it ends normally, by the early
        // return below, or by an exception.
        factory.createImapManager(account, mailbox).use {
            val converter = ItemToResponseConverter(mailbox, ClassElement.NOTES)
            val store = factory.getOrCreateStore(account)
            // If the server id yields no note folder id, the block is left before any folder is
            // opened or any job runs, and sync still returns 0.
            val folderId = NoteFolderId.create(mailbox.serverId) ?: return@use
            val imapFolder: Folder = store.getFolder(folderId.id)

            try {
                // The folder has to be open for writing before any job changes it.
                imapFolder.open(Folder.OpenMode.READ_WRITE)

                // Upload adds first, then deletes, then changes
                val addResponses = executeAddItems(imapFolder, adds, it)
                val deleteResponses = executeDeleteItems(imapFolder, deletes)
                val changeResponses = executeChangeItems(imapFolder, changes, it)

                // A null list here means that kind had no items to upload; it is passed to the
                // converter unchanged.
                val elements = converter.execute(addResponses, changeResponses, deleteResponses)
                if (BuildConfig.DEBUG) {
                    LogTimber.protocolLog(Log.DEBUG, elements)
                }
                try {
                    // The wrapping ImapResponseException thrown below is caught by the enclosing
                    // catch, where it is only printed.
                    adapter.parse(mailbox.serverId, elements!!)
                } catch (e: IOException) {
                    e.printStackTrace()
                    throw ImapResponseException(e, "IOException : " + e.message)
                }
                // This runs only when parsing completed without an exception.
                adapter.cleanup(false, false, true)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // This runs whether or not the upload completed, so the folder opened above is
                // always released.
                imapFolder.close(true)
            }
        }
        return 0
    }

    /**
     * Copies the possibly null list, and returns null when there is nothing to upload. Otherwise
     * the changes are sent in batches. A batch whose job throws is logged and skipped, so its
     * items add no results, but later batches still run.
     */
    private suspend fun executeChangeItems(folder: Folder, changes: List<ChangeElement>?, imapManager: IMAPManager): List<ResponseResultItem>? {
        val changeItems = mutableListOf<ChangeElement>()

        changes?.let {
            changeItems.addAll(changes)
        }

        if (changeItems.isEmpty()) {
            return null
        }

        val responses = mutableListOf<ResponseResultItem>()
        // Lists.partition yields consecutive sublists of SYNC_WINDOW_SIZE elements, and the last
        // one may be shorter.
        Lists.partition(changeItems, SYNC_WINDOW_SIZE).forEach {
            val job = JobImapUpdateNote(context, notifier, folder, mailbox, it, imapManager, factory)
            try {
                job.run(account)
                responses.addAll(job.resultItems)
            } catch (e: Exception) {
                logTree.logger.wtf(e)
                e.printStackTrace()
            }
        }
        return responses
    }

    /**
     * Works like executeChangeItems, except that the delete job is not given the IMAP manager.
     */
    private suspend fun executeDeleteItems(folder: Folder, deletes: List<DeleteElement>?): List<ResponseResultItem>? {
        val allDeleteItems = mutableListOf<DeleteElement>()

        deletes?.let {
            allDeleteItems.addAll(deletes)
        }

        if (allDeleteItems.isEmpty()) {
            return null
        }

        val responses = mutableListOf<ResponseResultItem>()
        Lists.partition(allDeleteItems, SYNC_WINDOW_SIZE).forEach {
            val job = ImapJobNoteDelete(context, notifier, folder, mailbox, it, factory)

            try {
                job.run(account)
                responses.addAll(job.resultItems)
            } catch (e: Exception) {
                logTree.logger.wtf(e)
                e.printStackTrace()
            }
        }
        return responses
    }

    /**
     * Works like executeChangeItems, but for new notes. The add job receives the same IMAP manager
     * as the change job.
     */
    private suspend fun executeAddItems(folder: Folder, adds: List<AddElement>?, imapManager: IMAPManager): List<ResponseResultItem>? {
        val allAddItems = mutableListOf<AddElement>()

        adds?.let {
            allAddItems.addAll(adds)
        }

        if (allAddItems.isEmpty()) {
            return null
        }

        val responses = mutableListOf<ResponseResultItem>()
        Lists.partition(allAddItems, SYNC_WINDOW_SIZE).forEach {
            val job = JobImapAddNote(context, notifier, folder, mailbox, it, imapManager, factory)

            try {
                job.run(account)
                responses.addAll(job.resultItems)
            } catch (e: Exception) {
                logTree.logger.wtf(e)
                e.printStackTrace()
            }
        }

        return responses
    }
}
