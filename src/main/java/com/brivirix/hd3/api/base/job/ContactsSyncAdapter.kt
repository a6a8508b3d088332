/*
 * Converts between Sync application data and contact entities for the SyncRelatedAdapter flow,
 * which does all the storing and answering; the contact-specific part is only which fields travel
 * with the entity.
 */
package com.brivirix.hd3.api.base.job

import android.content.Context
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.CommonSyncEntity
import com.brivirix.hd3.domain.entity.ContactEntity
import com.brivirix.hd3.domain.entity.MailboxEntity

/**
 * Stores a contact folder's items as the Sync elements describe them: the server's contacts (with
 * their ETag and extra data) through the contacts repository's item operations, the answers to
 * the contacts sent up (server id and ETag of an add, ETag of a change, a confirmed deletion),
 * and the local adds, changes and deletions to send.
 */
class ContactsSyncAdapter(context: Context, factory: DomainFactory, account: AccountEntity, mailbox: MailboxEntity) :
    SyncRelatedAdapter(context, factory, account, mailbox, factory.contactsRepository) {

    override fun getCollectionName(): String = "Contacts"

    /**
     * Reuses the entity already held in the contacts properties, so null comes back when the data,
     * its contacts part or that entity is missing; ETag, extra data and body overwrite the
     * entity's values only when present.
     */
    override fun itemOf(data: ApplicationDataElement?): CommonSyncEntity? = data?.mContacts?.let { properties ->
        properties.mEntity?.apply {
            properties.mEtag?.let { etag = it }
            properties.mExtraData?.let { extraData = it }
            data.mBody?.mData?.value()?.let { body = it }
        } as CommonSyncEntity?
    }

    /**
     * Fails with a cast error for anything but a ContactEntity; the picture bytes, ETag and extra
     * data go up together with the entity.
     */
    override fun dataOf(item: CommonSyncEntity): ApplicationDataElement = (item as ContactEntity).let { contact ->
        ApplicationDataElement.createInstance(
            ApplicationDataElement.ContactsProperties.createInstance(contact, contact.pictureBytes, contact.etag, contact.extraData), contact.body, "1")
    }
}
