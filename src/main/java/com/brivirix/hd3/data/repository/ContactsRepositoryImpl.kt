/*
 * Stores and syncs the contacts held in an account's contact folders, which are mailboxes whose
 * type maps to kind 3. Reads and deletes go to ContactProviderHelper, usually keyed by the
 * mailbox's row id. Server-side changes are not written at once. createItemOperations returns a
 * ContactOperations that queues one closure per call, and nothing reaches the provider until
 * safeExecute runs the queue in call order; clear discards it instead. The wipe methods and
 * stateRunPending use contactFolders, so they only touch kind-3 folders or accounts that have one.
 */
package com.brivirix.hd3.data.repository

import android.content.ContentValues
import com.brivirix.hd3.data.model.ContactProxy
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.toContentValue
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.repository.ContactProviderHelper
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

/**
 * The contacts of the contact folders (mailbox kind 3), stored through the ContactProviderHelper.
 */
class ContactsRepositoryImpl(private val provider: ContactProviderHelper, private val factory: DomainFactory) : ContactsRepository {

    /**
     * An account with no kind-3 mailbox gives an empty list, which makes isSyncable false, turns
     * the folder wipes into no-ops and leaves the account out of stateRunPending.
     */
    private fun contactFolders(accountId: Long): List<Long> =
        factory.mailboxRepository.getMailboxReference(accountId, false).filter { MailboxEntity.getKindMailbox(it.type) == 3 }.map { it.id }

    /** The server's contacts, written in order by safeExecute; a contact's fields as toContentValue gives them. */
    private inner class ContactOperations(private val account: AccountEntity) : ItemOperations {
        /**
         * Closures capture their arguments when queued, but they run their lookups, such as
         * findMailbox and isExistServerId, only inside safeExecute, against the provider's state
         * at that moment.
         */
        private val pending = mutableListOf<() -> Unit>()

        /**
         * The cast runs inside the queued closure, so a non-contact entity fails during
         * safeExecute rather than when it is queued. The entity's body is put under "body",
         * replacing any value toContentValue set for that key.
         */
        private fun values(cv: CommonSyncEntity): ContentValues =
            (cv as ContactEntity).toContentValue().apply { put("body", cv.body) }

        /**
         * No marker is queued, so all writes stay one flat sequence.
         */
        override fun addSeparatorOperation() {}

        override fun newItem(id: String, changeKey: String?, mailboxId: String, cv: CommonSyncEntity) {
            pending += { provider.newContact(id, changeKey, mailboxId, account.id, values(cv)) }
        }

        override fun updateItemWithServerId(id: String, changeKey: String?, mailboxId: String, cv: CommonSyncEntity) {
            // A folder id the account doesn't know becomes key -1, and the existence check and
            // update are made with that key.
            pending += {
                val mailboxKey = factory.mailboxRepository.findMailbox(account.id, mailboxId)?.id ?: -1
                if (provider.isExistServerId(id, mailboxKey)) {
                    // The stored contact keeps its folder, account, server id and client id; the server's copy brings the fields.
                    provider.updateItemWithServerId(id, mailboxKey.toString(), values(cv).apply {
                        listOf("mailboxKey", "accountKey", "serverId", "clientId").forEach(::remove)
                        put("ewsChangeKey", changeKey)
                        // Setting syncDirty to 0 records that the row now matches the server's
                        // copy, so a stale local dirty mark does not remain.
                        put("syncDirty", 0)
                    })
                } else {
                    // If the server id isn't stored in that folder, the update becomes an insert,
                    // so a contact whose add was missed is still created.
                    provider.newContact(id, changeKey, mailboxId, account.id, values(cv))
                }
            }
        }

        override fun updateItemBodyWithServerId(id: String, mailboxId: String, body: String) {
            pending += { provider.updateBody(account.id, id, mailboxId, body, true) }
        }

        override fun deleteItem(serverId: String, mailboxId: Long) {
            pending += { provider.deleteContact(serverId, mailboxId, true) }
        }

        override fun updateItemWithServerId(
            serverId: String, changeKey: String?, mailboxId: String, tryCount: Int, status: Int,
            syncDirty: Int?, omissibleFlags: Int?, responseResult: ResponseResultItem?
        ) {
            // Only the non-null optional values are written. With syncDirty = null, omissibleFlags
            // = 5 and no etag, the row gets ewsChangeKey, tryCount, status and flags = 5, and
            // keeps its stored syncDirty and etag. ewsChangeKey is put even when null.
            pending += {
                val mailboxKey = factory.mailboxRepository.findMailbox(account.id, mailboxId)?.id ?: -1
                provider.updateItemWithServerId(serverId, mailboxKey.toString(), ContentValues().apply {
                    put("ewsChangeKey", changeKey)
                    put("tryCount", tryCount)
                    put("status", status)
                    syncDirty?.let { put("syncDirty", it) }
                    omissibleFlags?.let { put("flags", it) }
                    responseResult?.etag?.let { put("etag", it) }
                })
            }
        }

        override fun updateItemWithClientId(
            clientId: String, mailboxKey: Long, status: Int, serverId: String?, changeKey: String?,
            tryCount: Int, syncDirty: Int, responseResult: ResponseResultItem?
        ) {
            // Unlike the server-id variant, here a null serverId or changeKey is skipped, while
            // syncDirty is always written.
            pending += {
                provider.updateItemWithClientId(clientId, mailboxKey, ContentValues().apply {
                    put("status", status)
                    serverId?.let { put("serverId", it) }
                    changeKey?.let { put("ewsChangeKey", it) }
                    put("tryCount", tryCount)
                    put("syncDirty", syncDirty)
                    responseResult?.etag?.let { put("etag", it) }
                })
            }
        }

        override fun deleteLocalItem(localRowId: String, mailboxId: Long) {
            pending += { provider.deleteLocalContact(localRowId, mailboxId, true) }
        }

        override fun clear() = pending.clear()

        /**
         * The queue is copied and emptied before anything runs. Closures queued while it runs wait
         * for the next call. If one closure throws, the closures after it don't run and are no
         * longer queued.
         */
        override fun safeExecute() {
            val work = pending.toList()
            pending.clear()
            work.forEach { it() }
        }
    }

    override fun isSyncable(account: AccountEntity, kind: Int): Boolean {
        // Both parts must hold: kind 3 alone is not enough if the account has no contact folder.
        return kind == 3 && contactFolders(account.id).isNotEmpty()
    }

    /**
     * Each call builds a new ContactProxy, so callers never share one instance and can fill it in
     * freely.
     */
    override fun createEmptyContact(): ContactEntity {
        return ContactProxy()
    }

    override fun findLocalContacts(id: Long): List<LocalContact> {
        return provider.findLocalContacts(id)
    }

    override fun findContact(mailbox: MailboxEntity, serverId: String): LocalContact? {
        return provider.findLocalContact(mailbox.id, serverId)
    }

    override fun findContactJsonData(
        mailbox: MailboxEntity,
        serverIds: List<String>
    ): Map<String, Pair<String, String>> {
        return provider.findContactJsonData(mailbox.id, serverIds)
    }

    override fun findRequestPhotoData(mailbox: MailboxEntity): List<Pair<Long, String>> {
        return provider.findRequestPhotoData(mailbox.id)
    }

    override fun updateExtraDataByClientId(
        mailbox: MailboxEntity,
        contactId: Long,
        extraData: ContactExtraData
    ) {
        provider.updateExtraDataByClientId(mailbox.id, contactId, extraData.toJson())
    }

    override fun restoreContactWithId(contactId: Long): ContactEntity? {
        return provider.restoreContactWithId(contactId)
    }

    override fun getUpdateItem(
        mailbox: MailboxEntity,
        serverId: String
    ): CommonSyncEntity? {
        return provider.getUpdateItem(mailbox.id, serverId)
    }

    override fun isExistServerId(serverId: String, mailbox: MailboxEntity): Boolean {
        return provider.isExistServerId(serverId, mailbox.id)
    }

    override fun getAddItems(mailbox: MailboxEntity): List<CommonSyncEntity> {
        return provider.getAddItems(mailbox.id)
    }

    override fun getUpdateItems(mailbox: MailboxEntity): List<CommonSyncEntity> {
        return provider.getUpdateItems(mailbox.id)
    }

    override fun getDeleteItems(mailbox: MailboxEntity): List<CommonDeleteItem> {
        return provider.getDeleteItems(mailbox.id)
    }

    override fun getLocalDeleteItem(mailbox: MailboxEntity): List<String> {
        return provider.getLocalDeleteItems(mailbox.id)
    }

    override fun wipeData(mailbox: MailboxEntity) {
        provider.deleteByMailboxKey(mailbox.id)
    }

    override fun wipeData(account: AccountEntity) {
        provider.deleteByAccountId(account.id)
    }

    override fun wipeDataByAccountId(accountId: Long) {
        provider.deleteByAccountId(accountId)
    }

    override fun wipeDataAndExceptMailbox(accountId: Long, expectMailbox: Long) {
        // Every contact folder except expectMailbox is wiped. If expectMailbox is not one of the
        // account's contact folders, all of them are wiped.
        contactFolders(accountId).filter { it != expectMailbox }.forEach(provider::deleteByMailboxKey)
    }

    override fun createItemOperations(account: AccountEntity): ItemOperations {
        return ContactOperations(account)
    }

    override fun hasMoreItemToSync(mailbox: MailboxEntity): Boolean {
        // The provider is asked for adds, then updates, then deletes, and stops at the first
        // non-empty list.
        return provider.getAddItems(mailbox.id).isNotEmpty() || provider.getUpdateItems(mailbox.id).isNotEmpty() || provider.getDeleteItems(mailbox.id).isNotEmpty()
    }

    override fun commitDeleteIdServerList(mailbox: MailboxEntity, serverIds: ArrayList<String>): List<Long> {
        // Server ids with no local contact are skipped, so the result can be shorter than the
        // input. For ["a","b"] where only "a" is stored as row 12, row 12 is deleted and [12] is
        // returned.
        return serverIds.mapNotNull { provider.findLocalContact(mailbox.id, it) }.map { it.id.also { id -> provider.deleteLocalContact(id.toString(), mailbox.id, true) } }
    }

    override fun cleanUpMovedItems(mailbox: MailboxEntity): Int {
        return provider.cleanUpMovedItems(mailbox.id)
    }

    override fun updateChangeKey(folderRawId: Long, serverIds: List<ServerId>) {
        // Entries without a server id are skipped. The change key is written as given, even when
        // null.
        serverIds.forEach { id -> id.serverId?.let { provider.updateItemWithServerId(it, folderRawId.toString(), ContentValues().apply { put("ewsChangeKey", id.changeKey) }) } }
    }

    override fun isFilterSameChangeKey(
        folderRawId: Long,
        serverId: String?,
        changeKey: String?
    ): Boolean {
        // Returns false when either argument is null, when nothing is stored for the server id, or
        // when the stored item isn't a ContactEntity. Otherwise the stored change key must equal
        // changeKey.
        return serverId != null && changeKey != null && (provider.getUpdateItem(folderRawId, serverId) as? ContactEntity)?.changeKey == changeKey
    }

    /**
     * No lookup is done: the address comes back exactly as passed, so an empty or unknown address
     * is returned unchanged.
     */
    override fun lookupPerson(address: String): String {
        return address
    }

    override fun wipeAllOtherData(accountId: Long, emailAddress: String, accountType: String) {
        // The email address and account type are ignored. This deletes every contact of the
        // account, like wipeDataByAccountId.
        provider.deleteByAccountId(accountId)
    }

    override fun wipeOtherData(accountId: Long, mailbox: MailboxEntity, emailAddress: String, accountType: String) {
        // Does the same as wipeDataAndExceptMailbox, keeping the given mailbox's contacts. The
        // address and type are not used.
        contactFolders(accountId).filter { it != mailbox.id }.forEach(provider::deleteByMailboxKey)
    }

    override fun stateRunPending(requestSync: Boolean, forceSync: Boolean) {
        // With both flags false nothing happens. Otherwise every account with at least one contact
        // folder gets a pending sync for kind 3, which looks up the folders once per account.
        if (requestSync || forceSync) factory.accountRepository.accounts.filter { contactFolders(it.id).isNotEmpty() }.forEach { factory.syncServiceManager.syncPending(it, 3) }
    }

    override fun stateEnqueueToItemDelete(account: AccountEntity, mailbox: MailboxEntity, deleteItemServerList: ArrayList<Long>) {
        // The Long ids are passed to the provider as strings, with false where the other contact
        // deletes here pass true.
        provider.deleteLocalContacts(deleteItemServerList.map { it.toString() }, mailbox.id, false)
    }

    override fun contactSettingForDisplayGroup(emailAddress: String, accountType: String) {
        // Do-nothing.
    }
}
