/*
 * Declares storage for pending message moves per account. It covers adding a move, reading queued
 * moves and message ids, and marking groups of message keys as retried, failed or successfully
 * upsynced.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.MessageMoveEntity

interface MessageMoveRepository {

    fun deleteByAccountId(accountId: Long)

    /**
     * Returns a list of Long pairs rather than a single pair, so a message id can map to several
     * entries.
     */
    fun findSourceFolderKeyAndAccountKey(messageId: Long): List<Pair<Long, Long>>

    fun addToMessageMove(mailboxType: Int, messageId: Long, dstFolderId: Long)

    fun getLastSyncedMailboxForMessage(messageKey: Long): Long

    /**
     * All three upsync methods take a nullable key array with a separate size argument, so the
     * count is passed on its own rather than read from the array.
     */
    fun upsyncRetry(messageKeys: LongArray?, size: Int)

    fun upsyncFail(messageKeys: LongArray?, size: Int)

    fun upsyncSuccessful(messageKeys: LongArray?, size: Int)

    fun createEmptyMessageMove(messageKey: Long, serverId: String?, id: Long, tryCount: Int,
                                      srcFolderKey: Long, dstFolderKey: Long, srcFolderServerId: String,
                                      dstFolderServerId: String, remoteMessage: Boolean): MessageMoveEntity

    fun getMessageIds(accountId: Long): List<Long>

    fun getPeakMoves(accountId: Long): List<MessageMoveEntity>

    /**
     * Nullable, unlike getPeakMoves, which always returns a list.
     */
    fun getMoves(accountId: Long): List<MessageMoveEntity>?

}
