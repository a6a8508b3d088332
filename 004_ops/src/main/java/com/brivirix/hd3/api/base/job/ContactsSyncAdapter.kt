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
import com.brivirix.hd3.domain.entity.ContactEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.repository.ContactsRepository

/**
 * Stores a contact folder's items as the Sync elements describe them: the server's contacts (with
 * their ETag and extra data) through the contacts repository's item operations, the answers to
 * the contacts sent up (server id and ETag of an add, ETag of a change, a confirmed deletion),
 * and the local adds, changes and deletions to send.
 */
class ContactsSyncAdapter(context: Context, factory: DomainFactory, account: AccountEntity, mailbox: MailboxEntity) :
    BaseJobSyncAdapter(context, factory, account, mailbox) {
    private val contacts: ContactsRepository = factory.contactsRepository

    override fun getCollectionName(): String = "Contacts"

    private fun contactOf(data: ApplicationDataElement?): ContactEntity? = data?.mContacts?.let { properties ->
        properties.mEntity?.apply {
            properties.mEtag?.let { etag = it }
            properties.mExtraData?.let { extraData = it }
            data.mBody?.mData?.value()?.let { body = it }
        }
    }

    private fun write(block: com.brivirix.hd3.domain.repository.ItemOperations.() -> Unit) =
        contacts.createItemOperations(mAccount).apply(block).safeExecute()

    /** The server's contact [serverId], added or changed. */
    private fun store(serverId: String?, data: ApplicationDataElement?) {
        val contact = contactOf(data) ?: return
        serverId ?: return
        write { updateItemWithServerId(serverId, null, mMailbox.serverId ?: return@write, contact as CommonSyncEntity) }
    }

    override fun addItem(add: AddElement) = store(add.mServerId?.value(), add.mApplicationData)

    override fun changeItem(change: ChangeElement) = store(change.mServerId?.value(), change.mApplicationData)

    override fun deleteItem(serverId: ServerIdElement, soft: Boolean) {
        val id = serverId.value() ?: return
        write { deleteItem(id, mMailbox.id) }
    }

    override fun applyResponses(responses: ResponsesElement) {
        write {
            responses.mAdd?.forEach { add ->
                val result = add.mResponseResult
                val clientId = add.mClientId?.value() ?: return@forEach
                updateItemWithClientId(clientId, mMailbox.id, 0, add.mServerId?.value(), null, 0, if (add.mServerId?.value() != null) 0 else 1, result)
            }
            responses.mChange?.forEach { change ->
                val serverId = change.mServerId?.value() ?: return@forEach
                updateItemWithServerId(serverId, null, mMailbox.serverId ?: return@forEach, 0, 0, 0, null, change.mResponseResult)
            }
        }
        responses.mDelete?.mapNotNull { it.mServerId?.value() }?.takeIf { it.isNotEmpty() }?.let { contacts.commitDeleteIdServerList(mMailbox, ArrayList(it)) }
    }

    override fun collectUpSyncItems() {
        fun data(contact: ContactEntity) = ApplicationDataElement.createInstance(
            ApplicationDataElement.ContactsProperties.createInstance(contact, contact.pictureBytes, contact.etag, contact.extraData), contact.body, "1")
        mAddItemList = contacts.getAddItems(mMailbox).map { item ->
            AddElement.createInstance(getCollectionName(), null, item.rawId.toString(), null, data(item as ContactEntity), false)
        }
        mChangeItemList = contacts.getUpdateItems(mMailbox).map { item -> ChangeElement.createInstance(ServerId(item.serverId), data(item as ContactEntity)) }
        mDeleteItemList = contacts.getDeleteItems(mMailbox).map { DeleteElement.createInstance(ServerId(it.serverId)) }
    }

    override fun wipe() = contacts.wipeData(mMailbox)
}
