/*
 * Holds one contact's fields for code that works through ContactEntity and CommonSyncEntity. Every
 * property is a var with a default and no logic of its own: null for optional text, 0 or false for
 * counters and flags, and empty lists for multi-valued fields.
 */
package com.brivirix.hd3.data.model

import com.brivirix.hd3.domain.entity.CommonSyncEntity
import com.brivirix.hd3.domain.entity.ContactEntity
import com.brivirix.hd3.domain.model.Label
import com.brivirix.hd3.domain.model.contact.ContactExtraData
import com.brivirix.hd3.domain.model.contact.ContactField

/**
 * Plain mutable holder of contact data implementing [ContactEntity].
 */
class ContactProxy: ContactEntity, CommonSyncEntity {
    /**
     * rawId, mailboxKey and accountKey start at -1 rather than 0, so a holder whose keys were
     * never assigned carries -1 in each.
     */
    override var rawId: Long = -1
    override var mailboxKey: Long = -1
    override var tryCount: Int = 0
    override var syncFlags: Int = 0
    override var serverId: String? = null
    override var body: String? = null
    override var status: Int = 0
    override var changeKey: String? = null
    override var etag: String? = null
    override var accountKey: Long = -1
    /**
     * bodyType and size are not overrides, so only code holding a ContactProxy, not the interface,
     * can read them.
     */
    var bodyType: Int = 0
    var size: Int = 0
    override var syncDirty = false
    override var isDeleted = false
    override var displayName: String? = null
    override var displayNameAlt: String? = null
    override var fileAs: String? = null
    override var flagsLoad = 0
    override var clientId: String? = null
    override var flags = 0
    override var customRingtone: String? = null
    override var sortKey: String? = null
    override var sortAltKey: String? = null
    override var categories: String? = null
    override var pictureUrl: String? = null

    /**
     * Nothing here keeps pictureSize equal to the length of pictureBytes; callers must set both.
     */
    override var pictureBytes: ByteArray? = null

    override var pictureSize: Long = 0

    /**
     * Object-valued fields start as a fresh instance per holder instead of null, so name, business
     * and organization can be read without null checks.
     */
    override var name: ContactField.StructureName = ContactField.StructureName()

    /**
     * Defaults are read-only lists, so callers change these fields by assigning a new list.
     */
    override var phones: List<ContactField.PhoneNumber> = emptyList()

    override var emails: List<ContactField.EmailAddress> = emptyList()

    override var immAddress: List<ContactField.ImAddress> = emptyList()

    override var relations: List<ContactField.Relation> = emptyList()

    override var customs: List<ContactField.Custom> = emptyList()

    override var notes: List<ContactField.Note> = emptyList()

    override var addresses: List<ContactField.ContactAddress> = emptyList()

    override var urls: List<ContactField.WebUrl> = emptyList()

    override var eventDates: List<ContactField.EventDate> = emptyList()

    override var business: ContactField.Business = ContactField.Business()

    override var organization: ContactField.Organization = ContactField.Organization()

    override var jsonData: String? = null

    override var diffJsonData: String? = null

    override var extraData: ContactExtraData? = null

    /**
     * ldapContactSyncTime belongs to neither interface and starts at 0.
     */
    var ldapContactSyncTime = 0L

    override var ldapContact: String? = null

    /**
     * hasPhone and hasEmail are stored flags, not derived from phones or emails, so whoever fills
     * those lists must set them too.
     */
    override var hasPhone = false
    override var hasEmail = false
    override var labels: List<Label> = emptyList()
    override var favorite: Boolean = false
    override var activeStatus: Boolean = false

    fun hasNoNameData(): Boolean = false

    fun hasNotes(): Boolean = false
}
