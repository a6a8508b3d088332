/*
 * Runs one upload pass for a mailbox. The adapter is asked to prepare, and its pending add, change
 * and delete lists are handed to the subclass's protected sync, together with the child lists when
 * the adapter supports them. Start and finish lines are logged around that call. onCommandExecuted
 * is called before the subclass work whether or not preparation succeeded.
 */
package com.brivirix.hd3.api.gsuite.worker

import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.domain.entity.MailboxEntity

import java.io.IOException

abstract class UpSyncWorker(protected val logTree: LogTimberTree,
                            private val adapter: BaseJobSyncAdapter,
                            private val mailbox: MailboxEntity) {

    private fun <T> List<T>?.isNotEmptySafely(): Boolean {
        return this != null && this.isNotEmpty()
    }

    @Throws(IOException::class, GoogleResponseException::class)
    suspend fun sync(): Int? {
        var logOn = false
        var adds: List<AddElement>? = null
        var changes: List<ChangeElement>? = null
        var deletes: List<DeleteElement>? = null
        var occurrenceChanges: List<ChangeElement>? = null
        var occurrenceDeletes: List<DeleteElement>? = null
        // When preparation fails, every list stays null and the subclass still runs with nothing
        // to send.
        if (adapter.onCommandPrepare()) {
            adds = adapter.addItemList
            changes = adapter.changeItemList
            deletes = adapter.deleteItemList

            if (adapter.isSupportChildUpSyncItem) {
                occurrenceChanges = adapter.childChangeItemList
                occurrenceDeletes = adapter.childDeleteItemList
            }

            // Child lists do not count here, so a pass with only occurrence changes logs neither
            // line. For example, empty adds, null changes and two deletes log adds:0, changes:0,
            // deletes:2.
            if (adds.isNotEmptySafely() || changes.isNotEmptySafely() || deletes.isNotEmptySafely()) {
                logOn = true
                logTree.logger.i("Sync start. [%s, Id[%s], ServerId[%s], SyncKey[%s], Type[%d] -> [adds:%d, changes:%d, deletes:%d]",
                    adapter.collectionName,
                    mailbox.id,
                    mailbox.serverId,
                    mailbox.syncKey,
                    mailbox.type,
                    adds.safeSize(),
                    changes.safeSize(),
                    deletes.safeSize()
                )
            }
        }

        adapter.onCommandExecuted()
        try {
            // Null lists are passed through unchanged, so implementations must handle null as well
            // as empty.
            return sync(adds, changes, deletes, occurrenceChanges, occurrenceDeletes)
        } finally {
            // The finish line is logged on success and on failure alike
            if (logOn) {
                logTree.logger.i(
                    "Sync has finished. [%s, Id[%s], ServerId[%s], SyncKey[%s], Type[%d]",
                    adapter.collectionName,
                    mailbox.id,
                    mailbox.serverId,
                    mailbox.syncKey,
                    mailbox.type
                )
            }
        }
    }

    /**
     * Used only for the logged counts, and maps a null list to 0.
     */
    private fun <T> List<T>?.safeSize(): Int {
        return this?.size ?: 0
    }

    /**
     * Receives the lists exactly as they were read from the adapter, and the public sync returns
     * its result unchanged.
     */
    @Throws(IOException::class, GoogleResponseException::class)
    protected abstract suspend fun sync(adds: List<AddElement>?,
                                        changes: List<ChangeElement>?,
                                        deletes: List<DeleteElement>?,
                                        occurrenceChanges: List<ChangeElement>?,
                                        occurrenceDeletes: List<DeleteElement>?): Int?
}
