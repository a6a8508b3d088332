/*
 * Declares the contact storage contract that is scoped by mailbox: lookups that return
 * ContactEntity, People or LocalContact, and raw inserts and updates driven by ContentValues. It
 * also declares sync-oriented queries for added, updated and deleted items. Many write members
 * carry a callerIsSyncAdapter flag alongside their arguments. An implementation must supply every
 * member, and callers depend only on these signatures.
 */
package com.brivirix.hd3.domain.repository

import android.content.ContentValues

import com.brivirix.hd3.domain.entity.CommonDeleteItem
import com.brivirix.hd3.domain.entity.CommonSyncEntity
import com.brivirix.hd3.domain.entity.ContactEntity
import com.brivirix.hd3.domain.model.LocalContact
import com.brivirix.hd3.domain.model.contact.ContactField
import com.brivirix.hd3.domain.model.contact.GmailPhoto
import com.brivirix.hd3.domain.model.virtual.People

import kotlin.Pair

interface ContactProviderHelper {
    fun queryContact(contactId: Long): ContactEntity?

    fun queryPeople(
        mailboxId: Long,
        category: String? = null,
        filterEnable: Boolean = false,
        taskFilter: Int = 0,
        groupBy: Int = 0,
        displayOrder: Int = 0
    ): List<People>

    /**
     * Unlike queryPeople, this takes no category or filterEnable argument. Its defaults of 0 for
     * taskFilter, groupBy and displayOrder live here, and Kotlin forbids overriding
     * implementations from redeclaring them, so changing a default changes every caller that omits
     * that argument.
     */
    fun searchPeople(
        mailboxId: Long,
        keyword: String,
        taskFilter: Int = 0,
        groupBy: Int = 0,
        displayOrder: Int = 0
    ): List<People>

    fun queryEmailFilter(keyword: String): List<People>

    /**
     * Both inputs are typed ContactField entries rather than plain strings, so callers wrap raw
     * addresses and numbers before matching.
     */
    fun queryContactsByEmailsAndPhones(
        emailList: List<ContactField.EmailAddress>,
        phoneList: List<ContactField.PhoneNumber>
    ): List<People>

    /**
     * The nullable ByteArray result means callers must handle the case where no picture bytes come
     * back, as with loadContactPhoto.
     */
    fun queryPictureByteByEmail(keyword: String): ByteArray?

    fun insert(
        values: ContentValues,
        callerIsSyncAdapter: Boolean
    ): Long

    fun update(
        id: Long,
        values: ContentValues,
        callerIsSyncAdapter: Boolean
    ): Long

    fun queryLocalContact(mailBoxId: Long): List<LocalContact>

    /**
     * Additions and updates share the CommonSyncEntity result type, while deletions come back as
     * CommonDeleteItem or, for getLocalDeleteItems, as bare strings.
     */
    fun getAddItems(mailboxId: Long): List<CommonSyncEntity>

    fun getUpdateItems(mailboxId: Long): List<CommonSyncEntity>

    fun getDeleteItems(mailboxId: Long): List<CommonDeleteItem>

    fun getLocalDeleteItems(mailboxId: Long): List<String>

    fun deleteByAccountId(accountId: Long)

    fun deleteByMailboxKey(mailboxKey: Long)

    fun findLocalContacts(mailboxId: Long): List<LocalContact>

    fun findLocalContact(mailboxId: Long, serverId: String): LocalContact?

    fun findContactJsonData(
        mailboxId: Long,
        serverIds: List<String>
    ): Map<String, Pair<String, String>>

    fun findRequestPhotoData(mailboxId: Long): List<Pair<Long, String>>

    fun updateExtraDataByClientId(
        mailboxId: Long,
        contactId: Long,
        extraData: String?
    )

    fun restoreContactWithId(contactId: Long): ContactEntity?

    fun queryContactById(
        mailboxId: Long,
        serverId: String
    ): LocalContact?

    fun queryContactById(id: Long): LocalContact


    fun getUpdateItem(mailboxId: Long, serverId: String): CommonSyncEntity?
    fun isExistServerId(serverId: String, mailboxId: Long): Boolean
    /**
     * The single and batch forms both take ids as Strings and report a Boolean, while
     * deleteContact takes a server id instead.
     */
    fun deleteLocalContact(id: String, mailboxId: Long, callerIsSyncAdapter: Boolean): Boolean
    fun deleteLocalContacts(ids: List<String>, mailboxId: Long, callerIsSyncAdapter: Boolean): Boolean
    fun deleteContact(serverId: String, mailboxId: Long, callerIsSyncAdapter: Boolean): Boolean
    /**
     * Here mailboxId is a String, although most other members take it as a Long, so callers
     * convert it before calling. The method returns Unit, so no new row id reaches the caller.
     */
    fun newContact(serverId: String, changeKey: String?, mailboxId: String, accountId: Long, contentValue: ContentValues)
    fun updateBody(accountId: Long, serverId: String, mailboxId: String, body: String, callerIsSyncAdapter: Boolean)
    fun updateItemWithServerId(
        serverId: String,
        mailboxKey: String,
        values: ContentValues
    )

    /**
     * This method is keyed by client id with a Long mailboxKey, while the server-id variants take
     * mailboxKey as a String.
     */
    fun updateItemWithClientId(
        clientId: String,
        mailboxKey: Long,
        values: ContentValues
    )

    fun updateItemWithServerId2(
        serverId: String,
        mailboxKey: String,
        values: ContentValues
    )

    fun cleanUpMovedItems(id: Long): Int

    fun loadContactPhoto(id: Long): ByteArray?

    fun updateGmailPhotoData(downloadItems: List<GmailPhoto>)

    fun cleanUpLocalDeleteItems(mailboxId: Long)
}
