/*
 * Pulls changes for one mailbox from a WebDAV server and applies them locally through the sync
 * adapter. performOneSync loads the local items, asks the subclass-built syncer for changed remote
 * items and passes them to performLoopInternal in batches of 20. Each batch is sorted into
 * deleted, unchanged, updated and new items by matching remote serverId and eTag against local
 * syncId and etag. Updated and new items are fetched, converted and parsed by the adapter. After a
 * full listing, one more pass deletes local items the server no longer has, and the new sync
 * token, cTag and capability are saved to the mailbox last.
 */
package com.brivirix.hd3.api.imap.worker.webdav

import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.namespace.TopLevelElement
import com.brivirix.hd3.api.imap.exception.DavResponseException
import com.brivirix.hd3.api.imap.extension.toDavFolder
import com.brivirix.hd3.api.imap.worker.DownSyncWorker
import com.brivirix.hd3.api.imap.worker.converter.AbstractEasConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.LocalItem
import com.brivirix.hd3.domain.model.MoreAvailable
import com.brivirix.hd3.domain.repository.EasCommandRepository
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.rework.foundation.extension.syncAlgorithm
import com.rework.foundation.model.calcarddav.DavFetchItem
import com.rework.foundation.model.calcarddav.DavFolder
import com.rework.foundation.model.calcarddav.DavItem
import com.rework.foundation.model.calcarddav.DavSyncStatus
import com.rework.foundation.service.calcarddav.manager.BaseDavSyncer
import java.io.IOException

/**
 * Subclasses supply the item converter, the local item lookup and the syncer, so one flow serves
 * each DAV item type.
 */
abstract class WebDavDownSyncWorker(
    private val account: AccountEntity,
    private val mailbox: MailboxEntity,
    private val adapter: BaseJobSyncAdapter,
    private val factory: DomainFactory,
    logTree: LogTimberTree
) : DownSyncWorker(logTree) {

    private val mailboxRepo: MailboxRepository = factory.mailboxRepository
    private val commandRepository: EasCommandRepository = factory.easCommandRepository

    /**
     * The result of performOneSync is null on every return path, so moreAvailable ends up null and
     * this method always reports 0.
     */
    override suspend fun sync(): Int {
        adapter.moreAvailable = performOneSync()
        return 0
    }

    abstract fun createItemToEasConverter(
        account: AccountEntity,
        mailbox: MailboxEntity,
        factory: DomainFactory
    ): AbstractEasConverter<DavFetchItem>

    abstract fun findLocalItems(mailbox: MailboxEntity): List<LocalItem>

    abstract fun createDavSyncer(account: AccountEntity, davFolder: DavFolder): BaseDavSyncer

    private suspend fun performOneSync(): MoreAvailable? {
        // The local list is read once, so every batch compares against the state from before this
        // sync, not against items written by earlier batches.
        val localContacts = findLocalItems(mailbox)
        val davFolder = mailbox.toDavFolder()
        val davSyncer = createDavSyncer(account, davFolder)

        // The algorithm is used only in the log line below, and a missing syncState logs
        // "Unknown".
        val syncAlgorithm = davFolder.syncState?.let {
            it.syncAlgorithm(davFolder.type, account.getSyncRangeDays()) }
        logTree.logger.i("Sync start. [%s, Id[%s], ServerId[%s], SyncKey[%s:%s], Type[%d], Method[%s]",
            adapter.collectionName, mailbox.id, mailbox.serverId, mailbox.syncKey, mailbox.eTag, mailbox.type, syncAlgorithm ?: "Unknown")

        val davItems = davSyncer.syncItems()
        // Returning here skips the sync-state update at the end, so the stored token stays as it
        // was.
        if (davItems.status == DavSyncStatus.NoSync) {
            logTree.logger.i(">>> No changed")
            return null
        }
        val newSyncState = davItems.syncState
        val davFetchItems = davItems.items
        // For example, 45 changed items give batches of 20, 20 and 5, and each batch gets its own
        // converter run and parse.
        val partitions = davFetchItems.chunked(20)

        for (items in partitions) {
            performLoopInternal(davSyncer, localContacts, davItems.status, items)
        }

        if (davItems.status == DavSyncStatus.SyncFullItems) {
            // 삭제 아이템들을 가져 온다. 첫동기화가 아닌 경우는 삭제아이템 리스트를 가지고 있다.
            val deleteItems = findDeleteItems(davItems.items, localContacts)
            // The check uses the whole server list rather than one batch. With local syncIds a, b
            // and c and server items a and c, only b is deleted.
            if (deleteItems.isNotEmpty()) {
                val syncModelCommand = createItemToEasConverter(account, mailbox, factory)
                val inputStream = syncModelCommand.execute(emptyList(), emptyList(), deleteItems, false)
                try {
                    adapter.parse(mailbox.serverId, inputStream as TopLevelElement)
                } catch (e: IOException) {
                    e.printStackTrace()
                    throw DavResponseException(e, "IOException : " + e.message)
                }
                adapter.cleanup(false, false, true)
                mailboxRepo.updateSyncStatus(mailbox, 64)
            }
        }

        // The state is saved only after every batch and delete has finished, so an exception
        // thrown earlier leaves the old token for the next run.
        newSyncState?.let {
            mailbox.syncKey = it.syncToken
            mailbox.eTag = it.cTag
            mailboxRepo.updateSyncKey(mailbox, mailbox.syncKey, true)
            mailboxRepo.updateEtagAndNextPageToken(mailbox, it.cTag, null)
            // The capability is copied only when the mailbox already has extraDav.
            mailbox.extraDav?.let { davSyncType ->
                mailboxRepo.updateExtraDav(mailbox, davSyncType.copy(
                    capability = it.capability
                ))
            }
        }
        return null
    }

    private suspend fun performLoopInternal(webDavContact: BaseDavSyncer, localContacts: List<LocalItem>
                                    , syncStatus: DavSyncStatus, oneDavItems: List<DavItem>) {
        val commandRepository = commandRepository
        // This is checked before each batch, so a stop aborts the remaining batches and also skips
        // saving the new sync state.
        if (commandRepository.isUrgencyStop) {
            throw DavResponseException(null, "Syncing : ${mailbox.displayName}")
        }
        val remoteContacts = oneDavItems.toMutableList()
        // Only partial syncs carry deletions inside a batch, as flagged items. Full syncs handle
        // deletions after all batches. NoSync cannot reach this point because performOneSync
        // returns early.
        val deleteItems = when(syncStatus) {
            DavSyncStatus.SyncPartialItems -> {
                val deletedContacts = findDeleteItemsWithFlags(oneDavItems)
                // 서버에서 삭제된 아이템을 업데이트 & 추가 리스트에서 제외 한다.
                remoteContacts.removeAll(deletedContacts)
                deletedContacts.map {  it.serverId  }
            }
            DavSyncStatus.SyncFullItems -> {
                emptyList()
            }
            DavSyncStatus.NoSync -> {
                throw NPDebug.shouldNotBeHere()
            }
        }

        // Unchanged items must be removed first, because findUpdateItems matches on serverId
        // alone. A remote item with eTag 2 against a local etag of 1 counts as an update, while a
        // local etag of 2 means it is skipped.
        val noChangedContacts = findNotChangeItems(remoteContacts, localContacts)
        // 변경없는 아이템을 업데이트 & 추가 아이템 리스트에 삭제 한다.
        remoteContacts.removeAll(noChangedContacts)

        // fetch 하고 Update
        val updatedContacts = findUpdateItems(remoteContacts, localContacts)
        // 서버로 부터 가져 온 리스트에서 도 삭제 한다.
        remoteContacts.removeAll(updatedContacts)

        // fetch 하고 Create
        val newFetchItems = webDavContact.fetchItems(remoteContacts)
        val syncModelCommand = createItemToEasConverter(account, mailbox, factory)

        // 업데이트 아이템 리스트
        val updateFetchItems = webDavContact.fetchItems(updatedContacts)
        // Whatever is left in remoteContacts has no matching local syncId and is created as new.
        val inputStream = syncModelCommand.execute(newFetchItems, updateFetchItems, deleteItems, false)
        try {
            adapter.parse(mailbox.serverId, inputStream as TopLevelElement)
        } catch (e: IOException) {
            e.printStackTrace()
            throw DavResponseException(e, "IOException : " + e.message)
        }
        adapter.cleanup(false, false, true)
        mailboxRepo.updateSyncStatus(mailbox, 64)
    }

    private fun findDeleteItemsWithFlags(remoteContacts: List<DavItem>): List<DavItem> {
        // A null isDeleted counts as not deleted.
        return remoteContacts.filter { it.isDeleted == true }
    }

    private fun findUpdateItems(remoteContacts: List<DavItem>, localContacts: List<LocalItem>): List<DavItem> {
        return remoteContacts.filter { remoteContact ->
            localContacts.any {
                it.syncId == remoteContact.serverId
            }
        }
    }

    private fun findNotChangeItems(contactItems: List<DavItem>, localContacts: List<LocalItem>): List<DavItem> {
        return contactItems.filter { contact ->
            localContacts.any {
                it.syncId == contact.serverId && it.etag == contact.eTag
            }
        }
    }

    /**
     * Returns local syncIds. Local items with a null or empty syncId are never selected.
     */
    private fun findDeleteItems(remoteContacts: List<DavItem>, localContacts: List<LocalItem>): List<String> {
        return localContacts.filter { localContact ->
            localContact.syncId.isNullOrEmpty().not() && remoteContacts.none {
                it.serverId == localContact.syncId
            }
        }.mapNotNull { it.syncId }
    }
}
