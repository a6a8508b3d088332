/*
 * performSync opens the folder read-write and runs upSync before it lists the server's messages,
 * so moves and deletions are already expunged when the server list is read. It then matches server
 * UIDs against local serverIds within the sync window and deletes the local messages that are
 * gone. The remaining messages go to DownloadFlagAndEnvelope, between beginSync and endSync of a
 * sync manager. Both the deletion step and DownloadFlagAndEnvelope add to [result], which all the
 * count getters read. The folder is closed whether the sync succeeds or fails.
 */
package com.brivirix.hd3.data.service.imap.sync

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageStateChangeEntity
import com.brivirix.hd3.domain.exception.MessagingException
import com.brivirix.hd3.domain.manager.noSupportInboxManager
import com.brivirix.hd3.domain.platform.Store
import com.brivirix.hd3.domain.utils.mime.mail.Flag
import com.brivirix.hd3.domain.utils.mime.mail.Folder
import com.brivirix.hd3.domain.utils.mime.mail.Message
import com.brivirix.hd3.engine.IMailboxSyncHandler

/**
 * Syncs the messages of one IMAP mail folder with its mailbox. The local changes go up first: read
 * and flag changes (\Seen, \Flagged), moves out of the folder (COPY, the copy's UID kept on the
 * message) and messages deleted from it (both expunged). Then, within the account's sync range,
 * server messages the mailbox lacks are stored (flags and envelope, see DownloadFlagAndEnvelope),
 * those it holds get the server's read and flagged state, and those gone from the server are
 * deleted. performSync returns 0 when that worked, else the failure's exception type (1 network,
 * 5 credentials, 110 a refused command).
 */
class ImapMailboxSyncHandler(
    private val factory: DomainFactory,
    private val account: AccountEntity,
    private val mailbox: MailboxEntity
) : IMailboxSyncHandler {
    /**
     * Shared by the deletion step in performSync and by DownloadFlagAndEnvelope.execute, which
     * receives it. The getters report what both added.
     */
    private val result = Store.SyncResult()
    private var errorDetails: String? = null

    override suspend fun performSync(): Int {
        val messageRepository = factory.messageRepository
        val mailboxRepository = factory.mailboxRepository
        var folder: Folder? = null
        try {
            // A range of 7 days gives now − 7 × 86400000 = now − 604800000 ms. A range of 0 or
            // less gives 0, and the local query then has no lower bound.
            val since = account.getSyncRangeDays().let { if (it > 0) System.currentTimeMillis() - it * 86400000L else 0L }
            folder = factory.getOrCreateStore(account).getFolder(mailbox.serverId)
            folder.open(Folder.OpenMode.READ_WRITE)
            folder.setTempBodySuffix("sync_imap_${account.id}")
            upSync(folder)
            val remote = folder.getMessages(0L, if (since > 0) since else 86400000L, null)
            // Only messages with a serverId take part. A message that was never on the server is
            // neither deleted nor matched here.
            val local = messageRepository.getLocalMessagesByTimestamp(account, mailbox, since)
                .filter { it.serverId != null }
                .associate { it.serverId!! to it.id }

            val remoteIds = remote.map { it.uid }.toSet()
            // For example, local {"5"→11, "7"→12} and server UIDs {5, 9} give gone = [12]. UID 9
            // is left to DownloadFlagAndEnvelope.
            val gone = local.filterKeys { it !in remoteIds }.values.toList()
            if (gone.isNotEmpty()) {
                messageRepository.deleteMessages(account, gone)
                result.deleteCount += gone.size
            }

            // Only mailboxes of type 0 get a real focused-inbox sync manager; every other mailbox
            // gets noSupportInboxManager.
            val focused = if (mailbox.type == 0) {
                factory.createFocusedInboxManager(account).createSyncManager(mailbox)
            } else {
                noSupportInboxManager
            }
            focused.beginSync()
            try {
                DownloadFlagAndEnvelope(factory, account, focused, mailbox, folder, null, false, false)
                    .execute(remote.toList(), local, null, result, true, null, null, 1)
            } finally {
                // Runs even when the download throws, so every beginSync is matched by an endSync.
                focused.endSync()
            }
            // Reached only when every step above succeeded.
            mailboxRepository.updateSyncInfo(mailbox.id, System.currentTimeMillis(), 0, remote.size, 0)
            return 0
        } catch (e: MessagingException) {
            LogTimber.tag(TAG, account.id).w("sync of %s failed: %s", mailbox.serverId, e.message)
            errorDetails = e.message
            // A MessagingException of type 0 would read as success, so 1 is returned instead.
            return if (e.exceptionType != 0) e.exceptionType else 1
        } finally {
            // folder is still null when getting the store or the folder threw, and then nothing is
            // closed.
            folder?.close(false)
        }
    }

    /**
     * Sends flag changes first, then moves, then deletions, with one expunge for the last two.
     * Each repository is marked as synced only after its server calls returned, so a throw leaves
     * the later steps pending for the next sync.
     */
    private fun upSync(folder: Folder) {
        val messageRepository = factory.messageRepository
        // Changes without a serverId are filtered out, so they are neither sent nor marked as
        // synced.
        val changes = factory.messageStateChangeRepository.getPeekChange(account.id, mailbox.id, false, true, true).orEmpty()
            .filter { it.serverId != null }
        for (change in changes) {
            val message = arrayOf(folder.createMessage(change.serverId))
            if (change.newFlagRead != MessageStateChangeEntity.VALUE_UNCHANGED) {
                // A newFlagRead of 1 sets \Seen, and any other changed value clears it.
                folder.setFlags(message, arrayOf(Flag.SEEN), change.newFlagRead == 1)
            }
            if (change.newFlagFavorite != MessageStateChangeEntity.VALUE_UNCHANGED) {
                folder.setFlags(message, arrayOf(Flag.FLAGGED), change.newFlagFavorite == DownloadFlagAndEnvelope.FLAG_ACTIVE)
            }
        }
        // Marks only the changes that were just sent.
        factory.messageStateChangeRepository.upsyncSuccessful(changes.map { it.messageId }.toLongArray(), changes.size)

        val moves = factory.messageMoveRepository.getPeakMoves(account.id)
            .filter { it.sourceFolderKey == mailbox.id && it.serverId != null && it.destFolderId.isNotEmpty() }
        // One COPY per destination folder: moves to A, A and B make two copies.
        for ((destination, group) in moves.groupBy { it.destFolderId }) {
            // Maps each old UID to its local message id, so the callback can store the UID the
            // copy got on the right row.
            val messageIds = group.associate { it.serverId to it.messageId }
            val messages = group.map { folder.createMessage(it.serverId) }.toTypedArray()
            folder.copyMessages(messages, factory.getOrCreateStore(account).getFolder(destination), object : Folder.MessageUpdateCallbacks {
                override fun onMessageUidChange(message: Message, newUid: String) =
                    messageRepository.updateServerIdById(newUid, messageIds.getValue(message.uid))

                override fun onMessageNotFound(message: Message) {}
            })
            // The originals are only flagged here; the expunge below removes them.
            folder.setFlags(messages, arrayOf(Flag.DELETED), true)
        }
        val deleted = messageRepository.getDeletedMessages(mailbox)
        // Each pair is (local id, server UID). Only the UID is needed on the server, and the local
        // id is used for the cleanup at the end.
        folder.setFlags(deleted.map { folder.createMessage(it.second) }.toTypedArray(), arrayOf(Flag.DELETED), true)
        // Skips the EXPUNGE when nothing was flagged \Deleted.
        if (moves.isNotEmpty() || deleted.isNotEmpty()) {
            folder.expunge()
        }
        factory.messageMoveRepository.upsyncSuccessful(moves.map { it.messageId }.toLongArray(), moves.size)
        messageRepository.deleteInDeletedMessage(account.id, deleted.map { it.first })
    }

    override fun getTotalChangeCount(): Int = result.addCount + result.updateCount + result.deleteCount
    override fun getAddCount(): Int = result.addCount
    override fun getUpdateCount(): Int = result.updateCount
    override fun getDeleteCount(): Int = result.deleteCount
    override fun getRubusCount(): Int = 0
    override fun getAttachmentCount(): Int = result.attachmentCount
    override fun isNewMailNotify(): Boolean = result.isNewMailNotify
    override fun getErrorDetails(): String? = errorDetails

    companion object {
        private const val TAG = "ImapMailboxSyncHandler"
    }
}
