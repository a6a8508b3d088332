/*
 * Pulls notes from one IMAP folder into local storage by matching remote message uids against the
 * server ids of locally stored notes. performLoop opens the folder named by the mailbox's server
 * id, fetches its messages and handles them in chunks of 20: makeAddItems splits each chunk into
 * unknown messages, which are downloaded and parsed as adds, and known ones, which are checked for
 * the DELETED flag and parsed as deletions. After all chunks, local notes with no remote uid are
 * removed through ImapSyncDelegate, then the folder is expunged and closed and the temp body cache
 * is cleared. The mailbox sync status is set to processStatus after each parse step.
 */
package com.brivirix.hd3.api.imap.worker.notes

import com.google.common.collect.Lists
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncElement
import com.brivirix.hd3.api.base.protocol.namespace.TopLevelElement
import com.brivirix.hd3.api.imap.exception.ImapResponseException
import com.brivirix.hd3.api.imap.worker.DownSyncWorker
import com.brivirix.hd3.api.imap.worker.converter.NoteToEasConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.manager.FileManager
import com.brivirix.hd3.domain.model.LocalNote
import com.brivirix.hd3.domain.model.NoteFolderId
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.brivirix.hd3.domain.repository.NotesRepository
import com.brivirix.hd3.domain.utils.mime.mail.FetchProfile
import com.brivirix.hd3.domain.utils.mime.mail.Flag
import com.brivirix.hd3.domain.utils.mime.mail.Folder
import com.brivirix.hd3.domain.utils.mime.mail.Message

import java.io.IOException

/**
 * Runs one down-sync pass for a single notes mailbox; the adapter receives every parsed command,
 * and the factory supplies the repositories, file manager and IMAP store.
 */
class ImapNotesDownSyncWorker(
    private val account: AccountEntity,
    private val mailbox: MailboxEntity,
    private val adapter: BaseJobSyncAdapter,
    private val factory: DomainFactory
) : DownSyncWorker(LogTimberTree("ImapSync", account.id)) {

    private val notesRepo: NotesRepository = factory.notesRepository
    private val mailboxRepo: MailboxRepository = factory.mailboxRepository
    private val fileManager: FileManager = factory.fileManager

    companion object {
        private const val ADD_SYNC_WINDOW_SIZE = 5
        private const val UPDATE_SYNC_WINDOW_SIZE = 50

        /**
         * The same string form is set as the folder's temp body suffix and passed to
         * clearImapSyncCache when the pass ends; for example, key 7 gives "a_note_imap_7".
         */
        fun createSyncSuffix(accountKey: Long): String {
            return "a_note_imap_$accountKey"
        }
    }

    /**
     * Returns 0 whenever performLoop returns normally, because performLoop catches and prints any
     * exception raised inside its try block.
     */
    override suspend fun sync(): Int? {
        performLoop()

        adapter.setMoreAvailable(null)

        return 0
    }

    private fun performLoop() {
        // Keeps the full remote list for delete detection, because makeAddItems removes add items
        // from each chunk copy, not from this list.
        var collectRemoteItems = Lists.newArrayList<Message>()
        // Read once before any adds are parsed, so every add and delete decision in this pass
        // compares against the same local snapshot.
        val localMessages = notesRepo.findLocalNotes(mailbox)

        logTree.logger.i(
            "ImapSync start. [%s, Id[%s], ServerId[%s], SyncKey[%s], Type[%d]]",
            adapter.collectionName,
            mailbox.id,
            mailbox.serverId,
            mailbox.syncKey,
            mailbox.type)

        // Returning here happens before the try, so neither the finally block nor adapter.cleanup
        // runs.
        val id = NoteFolderId.create(mailbox.serverId) ?: return
        val (folderName) = id

        var folder: Folder? = null

        try {
            // 1. find remote notes
            val store = factory.getOrCreateStore(account)
            folder = store.getFolder(folderName)
            // This return still runs the finally block but skips adapter.cleanup after it.
            if (!folder.exists()) {
                logTree.logger.i(">>> Failure folder does not exist.")
                return
            }

            // Read-write mode is needed for the later flag fetch and expunge.
            folder.open(Folder.OpenMode.READ_WRITE)
            folder.setTempBodySuffix(createSyncSuffix(mailbox.accountKey))

            folder.setTempBodyUseSecure(true)

            val window = 1000 * 60 * 60 * 24 // one day
            // A null result ends the pass; the finally block still closes the folder and clears
            // the cache.
            val remoteMessages = folder.getMessages(0, window.toLong(), null) ?: return


            // 2. Make Add, Update Collection
            val allMessages = Lists.newArrayList(*remoteMessages)
            collectRemoteItems.addAll(allMessages)

            // For example, 45 messages become chunks of 20, 20 and 5, each downloaded and parsed
            // separately.
            val allMessageLists = Lists.partition(allMessages, 20)

            for (messageItems in allMessageLists) {
                // make add, update items
                val itemMessages = Lists.newArrayList(messageItems)

                val addItems = makeAddItems(localMessages, itemMessages)

                performLoopInternal(folder, addItems, itemMessages)
            }

            val delegate = ImapSyncDelegate(folder)

            // 8. Find deleted messages. local message에는 있는데 remote message에는 없는 것을 찾는다.
            val deleteItems = makeDeleteItems(localMessages, collectRemoteItems)

            if (deleteItems.isNotEmpty()) {
                val converter = NoteToEasConverter(folderName, factory)

                delegate.performDeleteItems(adapter, converter, remoteMessages, deleteItems)
            }

            // Runs after the delete commands have been parsed.
            folder.expunge()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // folder stays null when getOrCreateStore or getFolder threw, so only an obtained
            // folder is closed.
            folder?.close(true)

            logTree.logger.i("ImapSync has finished. ServerId[%s], Type[%d]", mailbox.serverId, mailbox.type)

            fileManager.clearImapSyncCache(createSyncSuffix(account.id))
        }

        adapter.cleanup(false, false, true)
    }

    /**
     * Returns the server ids of local notes that match no remote uid, ignoring case and skipping
     * blank ids; for example, local ["A1", "b2"] against remote uids ["a1"] gives ["b2"].
     */
    private fun makeDeleteItems(localMessages: List<LocalNote>?, remoteMessages: List<Message>): List<String> {
        if (localMessages.isNullOrEmpty()) {
            return emptyList()
        }

        val deleteItems = ArrayList<String>()

        for (note in localMessages) {
            val uuid = note.serverId

            if (uuid.isNullOrBlank()) {
                continue
            }

            var messageFound = false

            for (remote in remoteMessages) {
                if (uuid.equals(remote.uid, true)) {
                    messageFound = true
                    break
                }
            }

            if (!messageFound) {
                deleteItems.add(uuid)
            }
        }

        return deleteItems
    }

    /**
     * Parses one chunk in two steps: downloaded add items first, then known messages whose server
     * flags show DELETED. IOExceptions from parsing are rethrown as ImapResponseException, which
     * performLoop catches.
     */
    private fun performLoopInternal(
        folder: Folder,
        addItems: List<Message>,
        updateItems: List<Message>) {
        val id = NoteFolderId.create(mailbox.serverId) ?: throw IOException()
        val (folderName) = id

        val converter = NoteToEasConverter(folderName, factory)
        val delegate = ImapSyncDelegate(folder)

        // Only the downloaded items are logged and converted, not the raw addItems.
        val newAddItems = delegate.downloadBatchItems(addItems)
        logTree.logger.i(">> Id[%d], ServerId[%s], Type[%d] -> DownSync [addItem:%d, updateItems:%d, deleteItems:%d]",
                mailbox.id, mailbox.serverId, mailbox.type, newAddItems.size, 0, 0)
        var syncElement: SyncElement? = converter.execute(newAddItems, null, null, false)

        try {
            // Throws if execute returned null or a non-TopLevelElement; only IOException is
            // wrapped.
            adapter.parse(folderName, syncElement!! as TopLevelElement)
        } catch (e: IOException) {
            e.printStackTrace()
            throw ImapResponseException(e, "IOException : " + e.message)
        }

        // update local folder sync status
        mailboxRepo.updateSyncStatus(mailbox, processStatus)

        // performUpdateItems
        if (updateItems.isNotEmpty()) {
            // update flags
            val fp = FetchProfile()
            fp.add(FetchProfile.Item.FLAGS)
            // Fetches only flags, so isSet(Flag.DELETED) below reflects the server state without
            // downloading bodies.
            folder.fetch(updateItems.toTypedArray(), fp, null, null)

            // delete items
            val deleteItems = Lists.newArrayList<String>()

            for (remoteMessage in updateItems) {
                if (remoteMessage.isSet(Flag.DELETED)) {
                    deleteItems.add(remoteMessage.uid)
                }
            }

            if (deleteItems.isNotEmpty()) {
                logTree.logger.i(">> Id[%d], ServerId[%s], Type[%d] -> DownSync [addItem:%d, updateItems:%d, deleteItems:%d]",
                        mailbox.id, mailbox.serverId, mailbox.type, 0, 0, deleteItems.size)
                // Builds a command that carries only the uids to delete, in the third argument.
                syncElement = converter.execute(null, null, deleteItems, false)
                try {
                    adapter.parse(folderName, syncElement!! as TopLevelElement)
                } catch (e: IOException) {
                    e.printStackTrace()
                    throw ImapResponseException(e, "IOException : " + e.message)
                }

            }

            // update local folder sync status
            mailboxRepo.updateSyncStatus(mailbox, processStatus)
        }
    }

    /**
     * Returns the remote messages whose uid matches no local server id, ignoring case, and removes
     * them from remoteMessages, leaving only known messages there. For example, uids [1, 2, 3]
     * against local ["2"] return [1, 3] and leave [2]. With no local notes, the same list is
     * returned unchanged, so every message serves as both add and update item.
     */
    private fun makeAddItems(localMessages: List<LocalNote>?, remoteMessages: MutableList<Message>): List<Message> {
        if (localMessages.isNullOrEmpty()) {
            return remoteMessages
        }

        val addItems = Lists.newArrayList<Message>()

        for (remote in remoteMessages) {
            // find message from local messages
            val uid = remote.uid
            var messageFound = false

            for (local in localMessages) {
                if (local.serverId.equals(uid, true)) {
                    messageFound = true
                    break
                }
            }

            if (!messageFound) {
                addItems.add(remote)
            }
        }

        remoteMessages.removeAll(addItems)

        return addItems
    }

    /**
     * Written by updateSyncStatus after each parse step of a chunk.
     */
    private val processStatus: Int
        get() = 64
}
