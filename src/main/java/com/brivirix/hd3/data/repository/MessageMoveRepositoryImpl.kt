/*
 * Keeps at most one pending folder move per message in the MessageMove table, and lets the up-sync
 * read, retry, fail and finish those rows by message key. addToMessageMove is the only method that
 * writes new rows. The upsync* methods act on the first size keys of the array they are given.
 * Message and mailbox data come from DomainFactory repositories; the mailbox repository is
 * resolved on first use.
 */
package com.brivirix.hd3.data.repository

import app.rendavan.desktop.schema.MessageMove
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.data.model.MessageMoveProxy
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageMoveEntity
import com.brivirix.hd3.domain.repository.MessageMoveRepository

/**
 * The moves of messages between folders that the up-sync sends to the server (MessageMove). A
 * message waits with one move: moved again, it keeps the folder it first left; moved back there,
 * it has nothing left to send.
 */
class MessageMoveRepositoryImpl(
    private val database: RendaVanDatabase,
    private val domainFactory: DomainFactory
) : MessageMoveRepository {

    /**
     * A getter, so every use reads the query object from the database again.
     */
    private val queries get() = database.messageMoveQueries
    private val mailboxRepository by lazy { domainFactory.mailboxRepository }

    /**
     * A null array gives no keys. take never reads past the array, so [5, 6] with size 3 gives [5,
     * 6].
     */
    private fun LongArray?.firstOf(size: Int): List<Long> = this?.take(size) ?: emptyList()

    override fun deleteByAccountId(accountId: Long) {
        queries.deleteByAccountKey(accountId)
    }

    override fun findSourceFolderKeyAndAccountKey(messageId: Long): List<Pair<Long, Long>> =
        queries.selectByMessageKey(messageId).executeAsList().map { Pair(it.srcFolderKey, it.accountKey) }

    /**
     * Queues the move of a message from the folder it is in now to [dstFolderId]. Nothing is
     * queued for a message that does not exist or for a folder type the server does not hold.
     */
    override fun addToMessageMove(mailboxType: Int, messageId: Long, dstFolderId: Long) {
        if (!MailboxEntity.isSyncableType(mailboxType)) return
        val message = domainFactory.messageRepository.getMessage(messageId) ?: return
        // A destination mailbox that cannot be found leaves its server id null, but the move is
        // still queued.
        val dstServerId = mailboxRepository.getMailbox(dstFolderId)?.serverId
        // Only the first waiting row is read. Its source folder is the one the message first left,
        // and later moves keep it.
        val waiting = queries.selectByMessageKey(messageId).executeAsList().firstOrNull()
        // The insert, removal or redirect runs in one transaction, so the queue changes in a
        // single step.
        queries.transaction {
            // Example: a message in folder 3 moved to 7 inserts a row from 3 to 7. Moving it on to
            // 9 updates that row to 3 to 9, and the source stays 3.
            when {
                // A new row takes the message's current mailbox and its server id as the source.
                // The last field is 1 for a remote message and 0 otherwise.
                waiting == null -> queries.insert(MessageMove(
                    0, messageId, message.serverId, message.accountKey, 0, message.mailboxKey, dstFolderId,
                    mailboxRepository.getMailbox(message.mailboxKey)?.serverId, dstServerId, 0, if (message.isRemote()) 1 else 0
                ))
                // Moving the message back to its first folder (3 to 7, then 7 to 3) deletes the
                // row, because the message would end where the server still has it.
                waiting.srcFolderKey == dstFolderId -> queries.deleteById(waiting._id)
                else -> queries.updateDestination(dstFolderId, dstServerId, waiting._id)
            }
        }
    }

    /**
     * With a move waiting, the result is the folder the message left. Without one it is the
     * message's current mailbox, and NO_ID when the message is gone.
     */
    override fun getLastSyncedMailboxForMessage(messageKey: Long): Long =
        queries.selectByMessageKey(messageKey).executeAsList().firstOrNull()?.srcFolderKey
            ?: domainFactory.messageRepository.getMessage(messageKey)?.mailboxKey ?: Entity.NO_ID

    override fun upsyncRetry(messageKeys: LongArray?, size: Int) {
        // Retry, fail and success all act on the same slice of keys. Success deletes the rows, so
        // those moves are not sent again.
        queries.incrementTryCount(messageKeys.firstOf(size))
    }

    override fun upsyncFail(messageKeys: LongArray?, size: Int) {
        queries.markFailed(messageKeys.firstOf(size))
    }

    override fun upsyncSuccessful(messageKeys: LongArray?, size: Int) {
        queries.deleteByMessageKeys(messageKeys.firstOf(size))
    }

    override fun createEmptyMessageMove(
        messageKey: Long, serverId: String?, id: Long, tryCount: Int, srcFolderKey: Long, dstFolderKey: Long,
        srcFolderServerId: String, dstFolderServerId: String, remoteMessage: Boolean
    ): MessageMoveEntity = MessageMoveProxy(
        messageKey, serverId, id, tryCount, srcFolderKey, dstFolderKey, srcFolderServerId, dstFolderServerId, remoteMessage
    )

    /**
     * Reads the same pending selection as getPeakMoves but keeps only the message keys.
     */
    override fun getMessageIds(accountId: Long): List<Long> =
        queries.selectPendingByAccountKey(accountId).executeAsList().map { it.messageKey }

    override fun getPeakMoves(accountId: Long): List<MessageMoveEntity> =
        queries.selectPendingByAccountKey(accountId).executeAsList().map(MessageMoveProxy::from)

    /**
     * Unlike getPeakMoves, this reads every row of the account, and returns null rather than an
     * empty list.
     */
    override fun getMoves(accountId: Long): List<MessageMoveEntity>? =
        queries.selectByAccountKey(accountId).executeAsList().map(MessageMoveProxy::from).takeIf { it.isNotEmpty() }
}
