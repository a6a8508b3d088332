package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.model.ContactProxy
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.CommonDeleteItem
import com.brivirix.hd3.domain.entity.CommonSyncEntity
import com.brivirix.hd3.domain.entity.ContactEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.LocalContact
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.model.contact.ContactExtraData
import com.brivirix.hd3.domain.repository.ContactsRepository
import com.brivirix.hd3.domain.repository.ItemOperations

class ContactsRepositoryImpl: ContactsRepository {

    override fun isSyncable(account: AccountEntity, kind: Int): Boolean {
        TODO("Not yet implemented")
    }

    /**
     * Each call builds a new ContactProxy, so callers never share one instance and can fill it in
     * freely.
     */
    override fun createEmptyContact(): ContactEntity {
        return ContactProxy()
    }

    override fun findLocalContacts(id: Long): List<LocalContact> {
        TODO("Not yet implemented")
    }

    override fun findContact(mailbox: MailboxEntity, serverId: String): LocalContact? {
        TODO("Not yet implemented")
    }

    override fun findContactJsonData(
        mailbox: MailboxEntity,
        serverIds: List<String>
    ): Map<String, Pair<String, String>> {
        TODO("Not yet implemented")
    }

    override fun findRequestPhotoData(mailbox: MailboxEntity): List<Pair<Long, String>> {
        TODO("Not yet implemented")
    }

    override fun updateExtraDataByClientId(
        mailbox: MailboxEntity,
        contactId: Long,
        extraData: ContactExtraData
    ) {
        TODO("Not yet implemented")
    }

    override fun restoreContactWithId(contactId: Long): ContactEntity? {
        TODO("Not yet implemented")
    }

    override fun getUpdateItem(
        mailbox: MailboxEntity,
        serverId: String
    ): CommonSyncEntity? {
        TODO("Not yet implemented")
    }

    override fun isExistServerId(serverId: String, mailbox: MailboxEntity): Boolean {
        TODO("Not yet implemented")
    }

    override fun getAddItems(mailbox: MailboxEntity): List<CommonSyncEntity> {
        TODO("Not yet implemented")
    }

    override fun getUpdateItems(mailbox: MailboxEntity): List<CommonSyncEntity> {
        TODO("Not yet implemented")
    }

    override fun getDeleteItems(mailbox: MailboxEntity): List<CommonDeleteItem> {
        TODO("Not yet implemented")
    }

    override fun getLocalDeleteItem(mailbox: MailboxEntity): List<String> {
        TODO("Not yet implemented")
    }

    override fun wipeData(mailbox: MailboxEntity) {
        TODO("Not yet implemented")
    }

    override fun wipeData(account: AccountEntity) {
        TODO("Not yet implemented")
    }

    override fun wipeDataByAccountId(accountId: Long) {
        TODO("Not yet implemented")
    }

    override fun wipeDataAndExceptMailbox(accountId: Long, expectMailbox: Long) {
        TODO("Not yet implemented")
    }

    override fun createItemOperations(account: AccountEntity): ItemOperations {
        TODO("Not yet implemented")
    }

    override fun hasMoreItemToSync(mailbox: MailboxEntity): Boolean {
        TODO("Not yet implemented")
    }

    override fun commitDeleteIdServerList(mailbox: MailboxEntity, serverIds: ArrayList<String>): List<Long> {
        TODO("Not yet implemented")
    }

    override fun cleanUpMovedItems(mailbox: MailboxEntity): Int {
        TODO("Not yet implemented")
    }

    override fun updateChangeKey(folderRawId: Long, serverIds: List<ServerId>) {
        TODO("Not yet implemented")
    }

    override fun isFilterSameChangeKey(
        folderRawId: Long,
        serverId: String?,
        changeKey: String?
    ): Boolean {
        TODO("Not yet implemented")
    }

    /**
     * No lookup is done: the address comes back exactly as passed, so an empty or unknown address
     * is returned unchanged.
     */
    override fun lookupPerson(address: String): String {
        return address
    }

    override fun wipeAllOtherData(accountId: Long, emailAddress: String, accountType: String) {
        TODO("Not yet implemented")
    }

    override fun wipeOtherData(accountId: Long, mailbox: MailboxEntity, emailAddress: String, accountType: String) {
        TODO("Not yet implemented")
    }

    override fun stateRunPending(requestSync: Boolean, forceSync: Boolean) {
        TODO("Not yet implemented")
    }

    override fun stateEnqueueToItemDelete(account: AccountEntity, mailbox: MailboxEntity, deleteItemServerList: ArrayList<Long>) {
        TODO("Not yet implemented")
    }

    override fun contactSettingForDisplayGroup(emailAddress: String, accountType: String) {
        // Do-nothing.
    }
}
