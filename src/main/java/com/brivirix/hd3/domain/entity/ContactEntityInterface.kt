/*
 * Declares the contact record that contact code reads and writes through its mutable properties.
 * It also holds one helper that reduces an address-list string to its first bare address, for
 * fields such as emails. Only the interface is declared here; ContactsRepository supplies
 * instances.
 */
package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.entity.values.Address
import com.brivirix.hd3.domain.model.Label
import com.brivirix.hd3.domain.model.contact.ContactExtraData
import com.brivirix.hd3.domain.model.contact.ContactField

/**
 * One contact as the contact store keeps it (ContactsRepository.createEmptyContact); the
 * multi-value fields are read-only lists, changed by assigning a new list.
 */
interface ContactEntity {
    var rawId: Long
    var accountKey: Long
    var mailboxKey: Long
    var serverId: String?
    var clientId: String?
    var changeKey: String?
    var etag: String?
    var status: Int
    var tryCount: Int
    var syncFlags: Int
    var syncDirty: Boolean
    var isDeleted: Boolean
    var flags: Int
    var flagsLoad: Int
    var categories: String?
    var labels: List<Label>
    var favorite: Boolean
    var activeStatus: Boolean

    var displayName: String?
    var displayNameAlt: String?
    var sortKey: String?
    var sortAltKey: String?
    var fileAs: String?
    var customRingtone: String?
    var body: String?

    var pictureUrl: String?
    var pictureBytes: ByteArray?
    var pictureSize: Long

    var name: ContactField.StructureName
    var organization: ContactField.Organization
    var business: ContactField.Business
    var phones: List<ContactField.PhoneNumber>
    var emails: List<ContactField.EmailAddress>
    var immAddress: List<ContactField.ImAddress>
    var relations: List<ContactField.Relation>
    var customs: List<ContactField.Custom>
    var notes: List<ContactField.Note>
    var addresses: List<ContactField.ContactAddress>
    var urls: List<ContactField.WebUrl>
    var eventDates: List<ContactField.EventDate>

    var jsonData: String?
    var diffJsonData: String?
    var extraData: ContactExtraData?
    var ldapContact: String?
    var hasPhone: Boolean
    var hasEmail: Boolean

    /**
     * Unlike Address.getEmailAddress, this returns a String. The input is not trimmed when no
     * address is found.
     */
    companion object {
        /**
         * The bare address of the first entry of an address list; text without a parsable address
         * is returned as it is.
         */
        @JvmStatic
        fun getEmailAddress(address: String?): String? {
            return Address.parse(address).firstOrNull()?.address ?: address
        }
    }
}
