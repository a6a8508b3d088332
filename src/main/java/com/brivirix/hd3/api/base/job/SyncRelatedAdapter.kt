/*
 * Runs the Sync steps for any collection whose items live in a SyncRelatedRepository, leaving a
 * subclass only the conversion between application data and entities. Server adds and changes both
 * become one write keyed by the item's and the folder's server id; server deletes and answers go
 * through batched item operations. Outgoing adds use the item's row id as client id, so the client
 * id in the server's answer finds the same row.
 */
package com.brivirix.hd3.api.base.job

import android.content.Context
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ResponsesElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ServerIdElement
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.CommonSyncEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.repository.ItemOperations
import com.brivirix.hd3.domain.repository.SyncRelatedRepository

/**
 * What the adapters of items kept by a SyncRelatedRepository (contacts, notes, tasks) share: the
 * server's items stored through its item operations, the server's deletions, the answers to the
 * items sent up (server id and ETag of an add, ETag of a change, a confirmed deletion), the local
 * adds, changes and deletions to send, and wiping. A subclass turns application data into an item
 * ([itemOf]) and back ([dataOf]).
 */
abstract class SyncRelatedAdapter(
    context: Context,
    factory: DomainFactory,
    account: AccountEntity,
    mailbox: MailboxEntity,
    private val repository: SyncRelatedRepository,
) : BaseJobSyncAdapter(context, factory, account, mailbox) {

    /**
     * Each call opens a new batch of item operations for the account, queues what the block adds
     * and runs it at once, so a block that queues nothing still executes an empty batch.
     */
    protected fun write(block: ItemOperations.() -> Unit) = repository.createItemOperations(mAccount).apply(block).safeExecute()

    /** The item that the server's application data describes; null when it holds none of this class. */
    protected abstract fun itemOf(data: ApplicationDataElement?): CommonSyncEntity?

    /** The application data that sends [item] up. */
    protected abstract fun dataOf(item: CommonSyncEntity): ApplicationDataElement

    /** The server's item [serverId], added or changed. */
    private fun store(serverId: String?, data: ApplicationDataElement?) {
        val item = itemOf(data) ?: return
        // A missing server id on the element or on the folder leaves the batch empty, so the item
        // is dropped.
        write { updateItemWithServerId(serverId ?: return@write, null, mMailbox.serverId ?: return@write, item) }
    }

    override fun addItem(add: AddElement) = store(add.mServerId?.value(), add.mApplicationData)

    override fun changeItem(change: ChangeElement) = store(change.mServerId?.value(), change.mApplicationData)

    override fun deleteItem(serverId: ServerIdElement, soft: Boolean) {
        val id = serverId.value() ?: return
        // Deletes are keyed by the folder's row id, whereas store keys by its server id.
        write { deleteItem(id, mMailbox.id) }
    }

    override fun applyResponses(responses: ResponsesElement) {
        write {
            responses.mAdd?.forEach { add ->
                val clientId = add.mClientId?.value() ?: return@forEach
                // The client id is the row id sent in collectUpSyncItems; the seventh argument is
                // 0 when the answer carries a server id and 1 when it does not.
                updateItemWithClientId(clientId, mMailbox.id, 0, add.mServerId?.value(), null, 0, if (add.mServerId?.value() != null) 0 else 1, add.mResponseResult)
            }
            responses.mChange?.forEach { change ->
                val serverId = change.mServerId?.value() ?: return@forEach
                // Changed answers without a server id, or in a folder that has none, are skipped.
                updateItemWithServerId(serverId, null, mMailbox.serverId ?: return@forEach, 0, 0, 0, null, change.mResponseResult)
            }
        }
        // Confirmed deletions are committed apart from the batch, and only when at least one
        // server id is present.
        responses.mDelete?.mapNotNull { it.mServerId?.value() }?.takeIf { it.isNotEmpty() }?.let { repository.commitDeleteIdServerList(mMailbox, ArrayList(it)) }
    }

    /** The local adds (by row id as client id), changes and deletions to send. */
    override fun collectUpSyncItems() {
        mAddItemList = repository.getAddItems(mMailbox).map { item ->
            AddElement.createInstance(getCollectionName(), null, item.rawId.toString(), null, dataOf(item), false)
        }
        mChangeItemList = repository.getUpdateItems(mMailbox).map { item -> ChangeElement.createInstance(ServerId(item.serverId), dataOf(item)) }
        mDeleteItemList = repository.getDeleteItems(mMailbox).map { DeleteElement.createInstance(ServerId(it.serverId)) }
    }

    override fun wipe() = repository.wipeData(mMailbox)
}
