/*
 * Keeps the queue of pending moves for PIM items and records how each one ended. getMoves reads
 * the account's rows that are still in STATUS_NONE, keeps those of one mailbox kind, and wraps
 * each row in a read-only proxy. After an upsync, the caller reports the outcome with an array of
 * item keys and a count. On success the rows are deleted, a refusal marks them STATUS_FAILED so
 * getMoves skips them from then on, and a retry puts them back to STATUS_NONE for the next call.
 */
package com.brivirix.hd3.data.repository

import app.rendavan.desktop.schema.PIMItemMove
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.domain.entity.PIMItemMoveEntity
import com.brivirix.hd3.domain.repository.PIMMoveRepository

/**
 * The calendar and contact items waiting to be moved to another folder on the server (table
 * PIMItemMove): a move that went through is dropped, a refused one is marked failed and one to
 * try again stays pending.
 */
class PIMMoveRepositoryImpl(private val database: RendaVanDatabase) : PIMMoveRepository {
    private val queries get() = database.pIMItemMoveQueries

    /**
     * The mailbox kind is filtered in memory after the query. The result is never null: when
     * nothing matches, it is an empty list.
     */
    override fun getMoves(accountId: Long, mailboxKind: Int): List<PIMItemMoveEntity>? =
        queries.getRowToProcess(accountId, PIMItemMoveEntity.STATUS_NONE).executeAsList()
            .filter { it.mailboxKind == mailboxKind.toLong() }
            .map(::PIMItemMoveProxy)

    override fun upsyncSuccessful(messageKeys: LongArray?, size: Int) {
        // Only the first size keys are used, and a size past the array's end takes the whole
        // array. A null array or a size of zero makes no query.
        messageKeys?.take(size)?.takeIf { it.isNotEmpty() }?.let { queries.deleteRowsForPIMItems(it) }
    }

    override fun upsyncFail(messageKeys: LongArray?, size: Int) {
        messageKeys?.take(size)?.takeIf { it.isNotEmpty() }?.let { queries.updateStatusFromItemIds(STATUS_FAILED, it) }
    }

    override fun upsyncRetry(messageKeys: LongArray?, size: Int) {
        messageKeys?.take(size)?.takeIf { it.isNotEmpty() }?.let { queries.updateStatusFromItemIds(PIMItemMoveEntity.STATUS_NONE, it) }
    }

    /**
     * Copies the row's values once, at construction. Null columns become 0, or an empty string for
     * the destination folder's server id.
     */
    private class PIMItemMoveProxy(row: PIMItemMove) : PIMItemMoveEntity {
        override var lastId: Long = row._id
        override val tryCount: Int = row.tryCount.toInt()
        override val itemKey: Long = row.itemKey ?: 0
        override val srcFolderKey: Long = row.srcFolderKey ?: 0
        override var dstFolderKey: Long = row.dstFolderKey ?: 0
        override val serverId: String? = row.serverId
        override val mailboxKind: Int = row.mailboxKind?.toInt() ?: 0
        override var dstFolderServerId: String = row.dstFolderServerId ?: ""
    }

    companion object {
        /** A move the server refused: not tried again. */
        const val STATUS_FAILED = 1L
    }
}
