/*
 * Declares contact storage that extends SyncRelatedRepository. It mixes display-group setup, wipes
 * of other data for a whole account or for one mailbox, and queuing of server item deletions with
 * lookups by id, mailbox and server id.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.ContactEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.LocalContact
import com.brivirix.hd3.domain.model.contact.ContactExtraData

interface ContactsRepository: SyncRelatedRepository {
    fun contactSettingForDisplayGroup(emailAddress: String, accountType: String)

    fun lookupPerson(address: String): String

    fun createEmptyContact(): ContactEntity

    fun wipeAllOtherData(accountId: Long, emailAddress: String, accountType: String)

    fun wipeOtherData(accountId: Long, mailbox: MailboxEntity, emailAddress: String, accountType: String)

    /**
     * Server items to delete are passed as a mutable ArrayList of Long ids, together with their
     * account and mailbox.
     */
    fun stateEnqueueToItemDelete(account: AccountEntity,
                                 mailbox: MailboxEntity,
                                 deleteItemServerList: ArrayList<Long>)

    /**
     * The two flags are passed separately, so a caller can request a sync without forcing one.
     */
    fun stateRunPending(requestSync: Boolean, forceSync: Boolean)

    fun findLocalContacts(id: Long): List<LocalContact>

    fun findContact(mailbox: MailboxEntity, serverId: String): LocalContact?

    fun findContactJsonData(mailbox: MailboxEntity, serverIds: List<String>): Map<String, Pair<String, String>>

    /**
     * Returns Long and String pairs for one mailbox.
     */
    fun findRequestPhotoData(mailbox: MailboxEntity): List<Pair<Long, String>>

    fun updateExtraDataByClientId(mailbox: MailboxEntity, contactId: Long, extraData: ContactExtraData)

    /**
     * The result is nullable and must be checked.
     */
    fun restoreContactWithId(contactId: Long): ContactEntity?
}
