/*
 * Base for repositories of synced items. A subclass supplies the query object and the row-to-proxy
 * mapping, and every lookup here is scoped by mailbox key. What goes up is read from each row's
 * serverId, syncDirty and isDeleted. The server's changes come through Operations, which only
 * queues closures; safeExecute runs the whole queue in one transaction, and clear discards it.
 * Wipes delete by mailbox or account directly.
 */
package com.brivirix.hd3.data.repository

import app.rendavan.desktop.schema.SyncItem
import app.rendavan.desktop.schema.SyncItemQueries
import com.brivirix.hd3.data.model.SyncItemProxy
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.CommonDeleteItem
import com.brivirix.hd3.domain.entity.CommonSyncEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.repository.ItemOperations
import com.brivirix.hd3.domain.repository.SyncRelatedRepository

/**
 * The sync side of a table of synced items (tasks, notes) of mailboxes of one [kind]: what is to
 * be sent up (added: no server id yet; changed: dirty; deleted: marked deleted), the server's
 * items written through [createItemOperations], and wiping.
 */
abstract class SyncItemsRepository(private val factory: DomainFactory, private val kind: Int) : SyncRelatedRepository {
    protected abstract val queries: SyncItemQueries

    /**
     * proxy(null) must give an empty item; newItem and updateItemWithServerId fill one when the
     * server's data is not already a SyncItemProxy.
     */
    protected abstract fun proxy(row: SyncItem?): SyncItemProxy

    protected fun items(mailboxKey: Long): List<SyncItemProxy> = queries.selectByMailbox(mailboxKey).executeAsList().map(::proxy)

    /**
     * Gives the first row with this server id in the mailbox.
     */
    protected fun item(mailboxKey: Long, serverId: String): SyncItemProxy? =
        queries.selectByServerId(mailboxKey, serverId).executeAsList().firstOrNull()?.let(::proxy)

    override fun getUpdateItem(mailbox: MailboxEntity, serverId: String): CommonSyncEntity? = item(mailbox.id, serverId)

    /** Whether the account has a folder of this kind of item. */
    override fun isSyncable(account: AccountEntity, kind: Int): Boolean =
        kind == this.kind && factory.mailboxRepository.getMailboxReference(account.id, false).any { MailboxEntity.getKindMailbox(it.type) == kind }

    override fun isExistServerId(serverId: String, mailbox: MailboxEntity): Boolean = item(mailbox.id, serverId) != null

    /**
     * New here: no server id yet and not deleted.
     */
    override fun getAddItems(mailbox: MailboxEntity): List<CommonSyncEntity> = items(mailbox.id).filter { it.serverId == null && !it.isDeleted }

    override fun getUpdateItems(mailbox: MailboxEntity): List<CommonSyncEntity> =
        items(mailbox.id).filter { it.serverId != null && it.syncDirty && !it.isDeleted }

    /**
     * Only items the server knows are reported for deletion. Those deleted before upload are
     * removed by cleanUpMovedItems.
     */
    override fun getDeleteItems(mailbox: MailboxEntity): List<CommonDeleteItem> =
        items(mailbox.id).filter { it.isDeleted && it.serverId != null }.map { CommonDeleteItem(it.id, it.serverId, it.syncFlags) }

    /**
     * Deleted items without a server id are left out, since there is nothing to name.
     */
    override fun getLocalDeleteItem(mailbox: MailboxEntity): List<String> = items(mailbox.id).filter { it.isDeleted }.mapNotNull { it.serverId }

    override fun wipeData(mailbox: MailboxEntity) = queries.deleteByMailbox(mailbox.id)

    override fun wipeData(account: AccountEntity) = queries.deleteByAccount(account.id)

    override fun wipeDataByAccountId(accountId: Long) = queries.deleteByAccount(accountId)

    /**
     * Deletes every row of the account except those in the given mailbox.
     */
    override fun wipeDataAndExceptMailbox(accountId: Long, expectMailbox: Long) = queries.deleteByAccountExceptMailbox(accountId, expectMailbox)

    /**
     * True when anything is left to add or delete, or any row is dirty, even one without a server
     * id.
     */
    override fun hasMoreItemToSync(mailbox: MailboxEntity): Boolean =
        items(mailbox.id).any { (it.serverId == null && !it.isDeleted) || it.syncDirty || (it.isDeleted && it.serverId != null) }

    /** Drops the items the server confirmed deleted and gives their ids. */
    override fun commitDeleteIdServerList(mailbox: MailboxEntity, serverIds: ArrayList<String>): List<Long> =
        queries.transactionWithResult {
            // Server ids with no local row are skipped. For example, ["a", "b"] with only "a"
            // stored deletes and returns that one row's id.
            serverIds.mapNotNull { item(mailbox.id, it) }.map { it.id.also(queries::deleteById) }
        }

    /** Drops the items deleted here before they ever reached the server; gives how many. */
    override fun cleanUpMovedItems(mailbox: MailboxEntity): Int =
        items(mailbox.id).filter { it.isDeleted && it.serverId == null }.onEach { queries.deleteById(it.id) }.size

    override fun updateChangeKey(folderRawId: Long, serverIds: List<ServerId>) = queries.transaction {
        // Ids without a server id, or with no matching row, are skipped. The rest are saved in one
        // transaction.
        serverIds.forEach { id -> id.serverId?.let { item(folderRawId, it) }?.let { queries.save(it.apply { changeKey = id.changeKey }.toRow()) } }
    }

    override fun isFilterSameChangeKey(folderRawId: Long, serverId: String?, changeKey: String?): Boolean =
        serverId != null && changeKey != null && item(folderRawId, serverId)?.changeKey == changeKey

    override fun createItemOperations(account: AccountEntity): ItemOperations = Operations(account)

    /** The server's items, queued and written in one transaction by safeExecute. */
    private inner class Operations(private val account: AccountEntity) : ItemOperations {
        // Queued writes. Each closure does its lookups when it runs, so it sees the rows written
        // by closures queued before it.
        private val pending = mutableListOf<() -> Unit>()

        // Gives -1 when the mailbox is unknown. Items are then looked up and saved under that key.
        private fun mailboxKey(mailboxServerId: String): Long = factory.mailboxRepository.findMailbox(account.id, mailboxServerId)?.id ?: -1

        private fun change(mailboxKey: Long, serverId: String, edit: SyncItemProxy.() -> Unit) {
            // The mailbox key is resolved now, but the row is looked up at run time. When no row
            // matches, the write is dropped.
            pending += { item(mailboxKey, serverId)?.apply(edit)?.let { queries.save(it.toRow()) } }
        }

        // Nothing is queued, since all queued work runs in one transaction anyway.
        override fun addSeparatorOperation() {}

        override fun newItem(id: String, changeKey: String?, mailboxId: String, cv: CommonSyncEntity) {
            pending += {
                val item = (cv as? SyncItemProxy ?: proxy(null).also { it.copyFrom(cv) }).apply {
                    serverId = id
                    this.changeKey = changeKey
                    mailboxKey = mailboxKey(mailboxId)
                    accountKey = account.id
                    syncDirty = false
                }
                queries.save(item.toRow())
            }
        }

        override fun updateItemWithServerId(id: String, changeKey: String?, mailboxId: String, cv: CommonSyncEntity) {
            // The mailbox is resolved now, and the old row at run time. Taking the old row's id
            // makes the save overwrite that row; with no old row, the proxy keeps its own id.
            val mailboxKey = mailboxKey(mailboxId)
            pending += {
                val old = item(mailboxKey, id)
                val item = (cv as? SyncItemProxy ?: proxy(null).also { it.copyFrom(cv) }).apply {
                    this.id = old?.id ?: this.id
                    serverId = id
                    this.changeKey = changeKey
                    this.mailboxKey = mailboxKey
                    accountKey = account.id
                    syncDirty = false
                }
                queries.save(item.toRow())
            }
        }

        override fun updateItemBodyWithServerId(id: String, mailboxId: String, body: String) = change(mailboxKey(mailboxId), id) { this.body = body }

        override fun deleteItem(serverId: String, mailboxId: Long) {
            // Here the mailbox is a row key, not a server id as in the other operations.
            pending += { queries.deleteByServerId(mailboxId, serverId) }
        }

        override fun updateItemWithServerId(
            serverId: String, changeKey: String?, mailboxId: String, tryCount: Int, status: Int,
            syncDirty: Int?, omissibleFlags: Int?, responseResult: ResponseResultItem?
        ) = change(mailboxKey(mailboxId), serverId) {
            // Null arguments leave their fields as they are. A syncDirty of any nonzero value
            // means dirty.
            this.changeKey = changeKey
            this.tryCount = tryCount
            this.status = status
            syncDirty?.let { this.syncDirty = it != 0 }
            omissibleFlags?.let { flags = it }
            responseResult?.etag?.let { etag = it }
        }

        /** The item sent up as [clientId] (its clientId, or else its row id) gets what the server answered. */
        override fun updateItemWithClientId(
            clientId: String, mailboxKey: Long, status: Int, serverId: String?, changeKey: String?,
            tryCount: Int, syncDirty: Int, responseResult: ResponseResultItem?
        ) {
            pending += {
                items(mailboxKey).firstOrNull { it.clientId == clientId || it.id.toString() == clientId }?.apply {
                    this.status = status
                    serverId?.let { this.serverId = it }
                    changeKey?.let { this.changeKey = it }
                    this.tryCount = tryCount
                    this.syncDirty = syncDirty != 0
                    responseResult?.etag?.let { etag = it }
                }?.let { queries.save(it.toRow()) }
            }
        }

        override fun deleteLocalItem(localRowId: String, mailboxId: Long) {
            // A row id that is not a number is ignored.
            pending += { localRowId.toLongOrNull()?.let(queries::deleteById) }
        }

        override fun clear() = pending.clear()

        override fun safeExecute() {
            // The queue is copied and emptied before running, so nothing queued runs twice and the
            // same Operations can gather the next batch.
            val work = pending.toList()
            pending.clear()
            queries.transaction { work.forEach { it() } }
        }
    }

    /**
     * Only these five fields are copied; all others keep the empty proxy's values.
     */
    private fun SyncItemProxy.copyFrom(cv: CommonSyncEntity) {
        body = cv.body
        status = cv.status
        tryCount = cv.tryCount
        syncFlags = cv.syncFlags
        flags = cv.flags
    }
}
