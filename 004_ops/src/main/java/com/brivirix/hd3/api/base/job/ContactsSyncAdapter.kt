package com.brivirix.hd3.api.base.job

import android.content.Context
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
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
    SyncRelatedAdapter(context, factory, account, mailbox, factory.contactsRepository) {
    private val contacts: ContactsRepository = factory.contactsRepository

    override fun getCollectionName(): String = "Contacts"

    private fun contactOf(data: ApplicationDataElement?): ContactEntity? = data?.mContacts?.let { properties ->
        properties.mEntity?.apply {
            properties.mEtag?.let { etag = it }
            properties.mExtraData?.let { extraData = it }
            data.mBody?.mData?.value()?.let { body = it }
        }
    }

    /** The server's contact [serverId], added or changed. */
    private fun store(serverId: String?, data: ApplicationDataElement?) {
        val contact = contactOf(data) ?: return
        serverId ?: return
        write { updateItemWithServerId(serverId, null, mMailbox.serverId ?: return@write, contact as CommonSyncEntity) }
    }

    override fun addItem(add: AddElement) = store(add.mServerId?.value(), add.mApplicationData)

    override fun changeItem(change: ChangeElement) = store(change.mServerId?.value(), change.mApplicationData)

    override fun collectUpSyncItems() {
        fun data(contact: ContactEntity) = ApplicationDataElement.createInstance(
            ApplicationDataElement.ContactsProperties.createInstance(contact, contact.pictureBytes, contact.etag, contact.extraData), contact.body, "1")
        mAddItemList = contacts.getAddItems(mMailbox).map { item ->
            AddElement.createInstance(getCollectionName(), null, item.rawId.toString(), null, data(item as ContactEntity), false)
        }
        mChangeItemList = contacts.getUpdateItems(mMailbox).map { item -> ChangeElement.createInstance(ServerId(item.serverId), data(item as ContactEntity)) }
        mDeleteItemList = deleteItems()
    }
}
