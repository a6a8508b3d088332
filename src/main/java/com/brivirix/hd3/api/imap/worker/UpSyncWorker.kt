/*
 * Gathers pending adds, changes and deletes from a BaseJobSyncAdapter and passes them, with child
 * items and meeting responses, to the subclass's protected sync overload. The public sync calls
 * onCommandPrepare first and reads the lists only when it returns true. It then calls
 * onCommandExecuted before the subclass runs. Start and finish lines are logged only when at least
 * one of the adds, changes or deletes is non-empty.
 */
package com.brivirix.hd3.api.imap.worker

import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.imap.exception.ImapResponseException
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.MeetingResponseId
import java.io.IOException

abstract class UpSyncWorker(
    protected val logTree: LogTimberTree,
    private val adapter: BaseJobSyncAdapter,
    private val mailbox: MailboxEntity
) {
    /**
     * Returns whatever the subclass overload returns. If onCommandPrepare returns false, every
     * list stays null, but the overload still runs with the meeting responses.
     */
    @Throws(IOException::class, ImapResponseException::class)
    suspend fun sync(): Int {
        var hasData = false
        var adds: List<AddElement>? = null
        var changes: List<ChangeElement>? = null
        var deletes: List<DeleteElement>? = null

        var childChanges: List<ChangeElement>? = null
        var childDeletes: List<DeleteElement>? = null

        if (adapter.onCommandPrepare()) {
            adds = adapter.addItemList
            changes = adapter.changeItemList
            deletes = adapter.deleteItemList

            // Child lists are read only when the adapter supports them; otherwise they are passed
            // as null.
            if (adapter.isSupportChildUpSyncItem) {
                childChanges = adapter.childChangeItemList
                childDeletes = adapter.childDeleteItemList
            }

            // Child changes and deletes are not counted here. A run with only child items
            // therefore leaves hasData false and writes neither the start nor the finish log.
            if (isNotEmptySafely(adds).not()
                && isNotEmptySafely(changes).not()
                && isNotEmptySafely(deletes).not()
            ) {
                hasData = false
            } else {
                hasData = true
                logTree.logger.i(
                    "Sync start. [%s, Id[%s], ServerId[%s], SyncKey[%s], Type[%d] -> [adds:%d, changes:%d, deletes:%d]",
                    adapter.getCollectionName(),
                    mailbox.id,
                    mailbox.serverId,
                    mailbox.syncKey,
                    mailbox.type,
                    safeSize(adds),
                    safeSize(changes),
                    safeSize(deletes)
                )
            }
        }

        // Called whether or not prepare returned true, and always before the subclass overload
        // runs.
        adapter.onCommandExecuted()

        try {
            val responses = adapter.meetingResponses
            val hasMoreData = sync(adds, changes, deletes, childChanges, childDeletes, responses)

            return hasMoreData
        } finally {
            // The finish log is written even when the sync fails
            if (hasData) {
                logTree.logger.i(
                    "Sync has finished. [%s, Id[%s], ServerId[%s], SyncKey[%s], Type[%d]",
                    adapter.getCollectionName(), mailbox.id, mailbox.serverId, mailbox.syncKey, mailbox.type
                )
            }
        }
    }

    @Throws(IOException::class, ImapResponseException::class)
    protected abstract suspend fun sync(adds: List<AddElement>?, changes: List<ChangeElement>?, deletes: List<DeleteElement>?, occurrenceChanges: List<ChangeElement>?, occurrenceDeletes: List<DeleteElement>?, meetingResponseIds: List<MeetingResponseId>): Int

    /**
     * True only for a non-null list with at least one element, so null and empty both count as no
     * data.
     */
    private fun isNotEmptySafely(items: List<*>?): Boolean {
        return items != null && items.isNotEmpty()
    }

    private fun safeSize(items: List<*>?): Int {
        return items?.size ?: 0
    }

}
