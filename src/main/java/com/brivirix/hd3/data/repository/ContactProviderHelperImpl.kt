package com.brivirix.hd3.data.repository

import android.content.ContentValues
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.data.model.ContactProxy
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.CommonDeleteItem
import com.brivirix.hd3.domain.entity.CommonSyncEntity
import com.brivirix.hd3.domain.entity.ContactEntity
import com.brivirix.hd3.domain.model.LocalContact
import com.brivirix.hd3.domain.model.contact.ContactExtraData
import com.brivirix.hd3.domain.model.contact.ContactField
import com.brivirix.hd3.domain.model.contact.DataContactField
import com.brivirix.hd3.domain.model.contact.GmailPhoto
import com.brivirix.hd3.domain.model.virtual.People
import com.brivirix.hd3.domain.repository.ContactProviderHelper
import org.json.JSONArray
import org.json.JSONObject

/**
 * The contact store: table RawContacts (a row a contact, named as ContactEntity.toContentValue
 * names them) and RawContactsData (its name, organisation, business and multi-value fields as the
 * JSON of their virtual_* values, and its body). A change that is not the sync's own marks the
 * contact dirty, and a deletion that is not the sync's own only marks it deleted, so both go up.
 */
class ContactProviderHelperImpl(private val database: RendaVanDatabase, private val factory: DomainFactory) : ContactProviderHelper {
    private val contacts get() = database.rawContactsQueries
    private val data get() = database.rawContactsDataQueries

    private fun rows(mailboxId: Long) = contacts.selectByMailbox(mailboxId).executeAsList()

    private fun row(mailboxId: Long, serverId: String) = contacts.selectByServerId(mailboxId, serverId).executeAsList().firstOrNull()

    private fun Map<String, Any?>.id() = this["_id"] as Long
    private fun Map<String, Any?>.text(column: String) = this[column] as String?
    private fun Map<String, Any?>.flag(column: String) = (this[column] as Long?) == 1L

    private fun local(row: Map<String, Any?>) = LocalContact(row.id(), row.text("serverId"), row.text("etag"))

    /** The contact of a RawContacts row with its data rows. */
    private fun contact(row: Map<String, Any?>): ContactProxy = ContactProxy().apply {
        rawId = row.id()
        mailboxKey = row["mailboxKey"] as Long
        accountKey = row["accountKey"] as Long
        serverId = row.text("serverId")
        changeKey = row.text("ewsChangeKey")
        etag = row.text("etag")
        syncDirty = row.flag("syncDirty")
        isDeleted = row.flag("isDeleted")
        status = (row["status"] as Long).toInt()
        tryCount = (row["tryCount"] as Long).toInt()
        syncFlags = (row["syncFlags"] as Long).toInt()
        flagsLoad = (row["flagsLoad"] as Long).toInt()
        clientId = row.text("clientId")
        categories = row.text("categories")
        pictureBytes = row["pictureBytes"] as ByteArray?
        pictureUrl = row.text("pictureUrl")
        pictureSize = row["pictureSize"] as Long
        displayName = row.text("display_name")
        displayNameAlt = row.text("display_name_alt")
        sortKey = row.text("sort_key")
        sortAltKey = row.text("sort_key_alt")
        flags = (row["flags"] as Long).toInt()
        customRingtone = row.text("custom_ringtone")
        favorite = row.flag("starred")
        ldapContact = row.text("ldapContact")
        hasPhone = row.flag("hasPhone")
        hasEmail = row.flag("hasEmail")
        fileAs = row.text("fileAs")
        jsonData = row.text("jsonData")
        diffJsonData = row.text("diffJsonData")
        extraData = ContactExtraData.create(row.text("extraData"))
        val fields = data.selectByRawContact(rawId).executeAsList().toMap()
        fun objectOf(key: String) = fields[key]?.let(::JSONObject) ?: JSONObject()
        fun listOf(key: String) = fields[key]?.let(::JSONArray)?.let { array -> (0 until array.length()).map(array::getJSONObject) } ?: emptyList()
        fun JSONObject.s(key: String): String? = if (has(key)) getString(key) else null
        fun JSONObject.id() = optLong("id", -1)
        body = fields[BODY]
        objectOf("virtual_name").let {
            name = ContactField.StructureName(it.id(), it.s("firstName"), it.s("middleName"), it.s("lastName"), it.s("yomiFirstName"),
                it.s("yomiMiddleName"), it.s("yomiLastName"), it.s("nickName"), it.s("suffix"), it.s("title"))
        }
        objectOf("virtual_organization").let {
            organization = ContactField.Organization(it.id(), it.s("company"), it.s("yomiCompany"), it.s("department"), it.s("jobTitle"), it.s("officeLocation"))
        }
        objectOf("virtual_business").let { business = ContactField.Business(it.id(), it.s("accountName"), it.s("customerId"), it.s("governmentId")) }
        phones = listOf("virtual_phone").map { ContactField.PhoneNumber(it.id(), DataContactField.PhoneType.of(it.s("label")), it.s("labelName"), it.s("phoneNumber")) }
        emails = listOf("virtual_email").map {
            ContactField.EmailAddress(it.id(), DataContactField.EmailType.of(it.s("label")), it.s("labelName"), it.s("emailAddress"), it.s("displayName"))
        }
        immAddress = listOf("virtual_imAddress").map {
            ContactField.ImAddress(it.id(), DataContactField.ImAddressType.of(it.s("label")), it.s("labelName"), it.s("address"), it.s("protocol"))
        }
        urls = listOf("virtual_web").map { ContactField.WebUrl(it.id(), DataContactField.WebUrlType.of(it.s("label")), it.s("labelName"), it.s("address")) }
        eventDates = listOf("virtual_eventDate").map {
            ContactField.EventDate(it.id(), DataContactField.EventDateType.of(it.s("label")), it.s("labelName"), it.s("dateTime"))
        }
        addresses = listOf("virtual_address").map {
            ContactField.ContactAddress(it.id(), DataContactField.AddressType.of(it.s("label")), it.s("labelName"), it.s("street"), it.s("city"),
                it.s("state"), it.s("poBox"), it.s("postalCode"), it.s("extended"), it.s("country"), it.s("formatted"),
                if (it.has("latitude")) it.getDouble("latitude") else null, if (it.has("longitude")) it.getDouble("longitude") else null)
        }
        relations = listOf("virtual_relation").map {
            ContactField.Relation(it.id(), DataContactField.RelationType.of(it.s("label")), it.s("labelName"), it.s("value"))
        }
        customs = listOf("virtual_custom").map { ContactField.Custom(it.id(), it.s("labelName"), it.s("content")) }
    }

    private fun people(row: Map<String, Any?>): People = contact(row).let {
        People(id = it.rawId, displayName = it.displayName, displayNameAlt = it.displayNameAlt, sortKey = it.sortKey, sortKeyAlt = it.sortAltKey,
            categories = it.categories, mailboxId = it.mailboxKey, accountId = it.accountKey, phones = it.phones, emails = it.emails,
            organization = it.organization, addresses = it.addresses, pictureSize = it.pictureSize, serverId = it.serverId)
    }

    /** Writes [values] (ContactEntity.toContentValue's columns) on a new or existing contact row. */
    private fun write(id: Long?, values: ContentValues, callerIsSyncAdapter: Boolean): Long {
        val map = values.keySet().associateWith { values.get(it) }.toMutableMap()
        if (!callerIsSyncAdapter) map["syncDirty"] = 1L
        return database.transactionWithResult {
            val rowId = if (id == null) contacts.insert(map) else id.also { contacts.update(it, map) }
            map.filterKeys { it.startsWith("virtual_") || it == BODY }.forEach { (key, value) -> data.replace(rowId, key, value as String?) }
            rowId
        }
    }

    override fun queryContact(contactId: Long): ContactEntity? = contacts.selectById(contactId).executeAsOneOrNull()?.let(::contact)

    /** The contacts of a folder not deleted, in a category when filtered so, by name or alternative name. */
    override fun queryPeople(mailboxId: Long, category: String?, filterEnable: Boolean, taskFilter: Int, groupBy: Int, displayOrder: Int): List<People> =
        rows(mailboxId).filter { !it.flag("isDeleted") && (!filterEnable || category == null || it.text("categories")?.contains(category) == true) }
            .map(::people).sortedBy { (if (displayOrder == 0) it.sortKey ?: it.displayName else it.sortKeyAlt ?: it.displayNameAlt)?.lowercase() }

    override fun searchPeople(mailboxId: Long, keyword: String, taskFilter: Int, groupBy: Int, displayOrder: Int): List<People> =
        queryPeople(mailboxId, displayOrder = displayOrder).filter { it.matches(keyword) }

    override fun queryEmailFilter(keyword: String): List<People> =
        contacts.selectAll().executeAsList().filter { !it.flag("isDeleted") }.map(::people).filter { it.matches(keyword, byPhone = false) }

    override fun queryContactsByEmailsAndPhones(emailList: List<ContactField.EmailAddress>, phoneList: List<ContactField.PhoneNumber>): List<People> {
        val emails = emailList.mapNotNull { it.emailAddress?.lowercase() }.toSet()
        val phones = phoneList.mapNotNull { it.phoneNumber?.filter(Char::isDigit) }.toSet()
        return contacts.selectAll().executeAsList().filter { !it.flag("isDeleted") }.map(::people).filter { p ->
            p.emails.orEmpty().any { it.emailAddress?.lowercase() in emails } || p.phones.orEmpty().any { it.phoneNumber?.filter(Char::isDigit) in phones }
        }
    }

    override fun queryPictureByteByEmail(keyword: String): ByteArray? = queryEmailFilter(keyword)
        .firstOrNull { p -> p.emails.orEmpty().any { it.emailAddress.equals(keyword, true) } }?.let { loadContactPhoto(it.id) }

    override fun insert(values: ContentValues, callerIsSyncAdapter: Boolean): Long = write(null, values, callerIsSyncAdapter)

    override fun update(id: Long, values: ContentValues, callerIsSyncAdapter: Boolean): Long = write(id, values, callerIsSyncAdapter)

    override fun queryLocalContact(mailBoxId: Long): List<LocalContact> = rows(mailBoxId).filter { !it.flag("isDeleted") }.map(::local)

    override fun getAddItems(mailboxId: Long): List<CommonSyncEntity> =
        rows(mailboxId).filter { it.text("serverId") == null && !it.flag("isDeleted") }.map(::contact)

    override fun getUpdateItems(mailboxId: Long): List<CommonSyncEntity> =
        rows(mailboxId).filter { it.text("serverId") != null && it.flag("syncDirty") && !it.flag("isDeleted") }.map(::contact)

    override fun getDeleteItems(mailboxId: Long): List<CommonDeleteItem> = rows(mailboxId).filter { it.flag("isDeleted") && it.text("serverId") != null }
        .map { CommonDeleteItem(it.id(), it.text("serverId"), (it["syncFlags"] as Long).toInt()) }

    override fun getLocalDeleteItems(mailboxId: Long): List<String> = rows(mailboxId).filter { it.flag("isDeleted") }.mapNotNull { it.text("serverId") }

    override fun deleteByAccountId(accountId: Long) = contacts.deleteByAccount(accountId)

    override fun deleteByMailboxKey(mailboxKey: Long) = contacts.deleteByMailbox(mailboxKey)

    override fun findLocalContacts(mailboxId: Long): List<LocalContact> = queryLocalContact(mailboxId)

    override fun findLocalContact(mailboxId: Long, serverId: String): LocalContact? = row(mailboxId, serverId)?.let(::local)

    /** By server id: the contact's JSON data and the JSON of its changes not yet sent. */
    override fun findContactJsonData(mailboxId: Long, serverIds: List<String>): Map<String, Pair<String, String>> =
        serverIds.mapNotNull { id -> row(mailboxId, id)?.let { id to Pair(it.text("jsonData").orEmpty(), it.text("diffJsonData").orEmpty()) } }.toMap()

    /** The contacts whose photo is only a URL yet: their ids and URLs. */
    override fun findRequestPhotoData(mailboxId: Long): List<Pair<Long, String>> =
        rows(mailboxId).filter { it.text("pictureUrl") != null && it["pictureBytes"] == null }.map { it.id() to it.text("pictureUrl")!! }

    override fun updateExtraDataByClientId(mailboxId: Long, contactId: Long, extraData: String?) {
        if (contacts.selectById(contactId).executeAsOneOrNull()?.get("mailboxKey") == mailboxId) contacts.update(contactId, mapOf("extraData" to extraData))
    }

    /** Takes back a deletion made here: the contact is kept and goes up again as changed. */
    override fun restoreContactWithId(contactId: Long): ContactEntity? {
        contacts.selectById(contactId).executeAsOneOrNull() ?: return null
        contacts.update(contactId, mapOf("isDeleted" to 0L, "syncDirty" to 1L))
        return queryContact(contactId)
    }

    override fun queryContactById(mailboxId: Long, serverId: String): LocalContact? = findLocalContact(mailboxId, serverId)

    override fun queryContactById(id: Long): LocalContact = local(contacts.selectById(id).executeAsOne())

    override fun getUpdateItem(mailboxId: Long, serverId: String): CommonSyncEntity? = row(mailboxId, serverId)?.let(::contact)

    override fun isExistServerId(serverId: String, mailboxId: Long): Boolean = row(mailboxId, serverId) != null

    private fun delete(id: Long, callerIsSyncAdapter: Boolean) {
        if (callerIsSyncAdapter) contacts.deleteById(id) else contacts.update(id, mapOf("isDeleted" to 1L, "syncDirty" to 1L))
    }

    override fun deleteLocalContact(id: String, mailboxId: Long, callerIsSyncAdapter: Boolean): Boolean =
        deleteLocalContacts(listOf(id), mailboxId, callerIsSyncAdapter)

    override fun deleteLocalContacts(ids: List<String>, mailboxId: Long, callerIsSyncAdapter: Boolean): Boolean {
        val found = rows(mailboxId).map { it.id() }.filter { it.toString() in ids }
        found.forEach { delete(it, callerIsSyncAdapter) }
        return found.isNotEmpty()
    }

    override fun deleteContact(serverId: String, mailboxId: Long, callerIsSyncAdapter: Boolean): Boolean =
        row(mailboxId, serverId)?.let { delete(it.id(), callerIsSyncAdapter) } != null

    private fun mailboxKey(accountId: Long, mailboxServerId: String) = factory.mailboxRepository.findMailbox(accountId, mailboxServerId)?.id ?: -1

    override fun newContact(serverId: String, changeKey: String?, mailboxId: String, accountId: Long, contentValue: ContentValues) {
        contentValue.put("serverId", serverId)
        contentValue.put("ewsChangeKey", changeKey)
        contentValue.put("mailboxKey", mailboxKey(accountId, mailboxId))
        contentValue.put("accountKey", accountId)
        contentValue.put("syncDirty", 0)
        insert(contentValue, true)
    }

    override fun updateBody(accountId: Long, serverId: String, mailboxId: String, body: String, callerIsSyncAdapter: Boolean) {
        val row = row(mailboxKey(accountId, mailboxId), serverId) ?: return
        update(row.id(), ContentValues().apply { put(BODY, body) }, callerIsSyncAdapter)
    }

    /** [mailboxKey] is the folder's id in its text form. */
    override fun updateItemWithServerId(serverId: String, mailboxKey: String, values: ContentValues) {
        val row = mailboxKey.toLongOrNull()?.let { row(it, serverId) } ?: return
        update(row.id(), values, true)
    }

    override fun updateItemWithClientId(clientId: String, mailboxKey: Long, values: ContentValues) {
        val row = rows(mailboxKey).firstOrNull { it.text("clientId") == clientId || it.id().toString() == clientId } ?: return
        update(row.id(), values, true)
    }

    override fun updateItemWithServerId2(serverId: String, mailboxKey: String, values: ContentValues) = updateItemWithServerId(serverId, mailboxKey, values)

    /** Drops the contacts of folder [id] deleted here before they ever reached the server; gives how many. */
    override fun cleanUpMovedItems(id: Long): Int =
        rows(id).filter { it.flag("isDeleted") && it.text("serverId") == null }.onEach { contacts.deleteById(it.id()) }.size

    override fun loadContactPhoto(id: Long): ByteArray? = contacts.selectById(id).executeAsOneOrNull()?.get("pictureBytes") as ByteArray?

    override fun updateGmailPhotoData(downloadItems: List<GmailPhoto>) = database.transaction {
        downloadItems.forEach { contacts.update(it.id, mapOf("pictureBytes" to it.photoData, "pictureUrl" to it.pictureUrl, "pictureSize" to it.photoData.size.toLong())) }
    }

    override fun cleanUpLocalDeleteItems(mailboxId: Long) = rows(mailboxId).filter { it.flag("isDeleted") }.forEach { contacts.deleteById(it.id()) }

    private fun People.matches(keyword: String, byPhone: Boolean = true): Boolean =
        listOfNotNull(displayName, displayNameAlt).any { it.contains(keyword, true) } ||
            emails.orEmpty().any { it.emailAddress?.contains(keyword, true) == true } || byPhone && phones.orEmpty().any { it.phoneNumber?.contains(keyword) == true }

    companion object {
        /** The data row of a contact's body. */
        private const val BODY = "body"
    }
}
