package com.brivirix.hd3.data.model

import com.brivirix.hd3.domain.entity.ContactEntity
import com.brivirix.hd3.domain.model.Label
import com.brivirix.hd3.domain.model.contact.ContactExtraData
import com.brivirix.hd3.domain.model.contact.ContactField

/**
 * Plain mutable holder of contact data implementing [ContactEntity].
 */
class ContactProxy: ContactEntity {
    /**
     * Keys start at -1 rather than 0 until a caller assigns them.
     */
    var rawId: Long = -1
    var mailboxKey: Long = -1
    var tryCount: Int = 0
    var syncFlags: Int = 0
    var serverId: String? = null
    var body: String? = null
    var status: Int = 0
    var changeKey: String? = null
    var etag: String? = null
    var accountKey: Long = -1
    var bodyType: Int = 0
    var size: Int = 0
    var syncDirty = false
    var isDeleted = false
    override var displayName: String? = null
    override var displayNameAlt: String? = null
    var fileAs: String? = null
    var flagsLoad = 0
    var clientId: String? = null
    var flags = 0
    var customRingtone: String? = null
    override var sortKey: String? = null
    override var sortAltKey: String? = null
    var categories: String? = null
    var pictureUrl: String? = null

    var pictureBytes: ByteArray? = null

    /**
     * Set independently of pictureBytes; nothing here keeps the two in step.
     */
    var pictureSize: Long = 0

    /**
     * Each proxy gets its own StructureName instance, so the name is never null before one is
     * assigned.
     */
    override var name: ContactField.StructureName = ContactField.StructureName()

    /**
     * Multi-value fields start empty, never null, and are read-only List types, so changing one
     * means assigning a new list rather than adding to it.
     */
    override var phones: List<ContactField.PhoneNumber> = emptyList()

    override var emails: List<ContactField.EmailAddress> = emptyList()

    var immAddress: List<ContactField.ImAddress> = emptyList()

    var relations: List<ContactField.Relation> = emptyList()

    var customs: List<ContactField.Custom> = emptyList()

    var notes: List<ContactField.Note> = emptyList()

    var addresses: List<ContactField.ContactAddress> = emptyList()

    var urls: List<ContactField.WebUrl> = emptyList()

    var eventDates: List<ContactField.EventDate> = emptyList()

    var business: ContactField.Business = ContactField.Business()

    override var organization: ContactField.Organization = ContactField.Organization()

    var jsonData: String? = null

    var diffJsonData: String? = null

    var extraData: ContactExtraData? = null

    var ldapContactSyncTime = 0L

    var ldapContact: String? = null

    var hasPhone = false
    var hasEmail = false
    var labels: List<Label> = emptyList()
    var favorite: Boolean = false
    var activeStatus: Boolean = false

    fun hasNoNameData(): Boolean = false

    fun hasNotes(): Boolean = false
}
