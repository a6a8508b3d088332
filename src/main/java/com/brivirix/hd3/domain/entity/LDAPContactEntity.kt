/*
 * Describes a contact read from LDAP results, with key fields, a structured name, an organization,
 * mutable email and phone lists and optional picture bytes with a size. setRawJsonData takes a DN,
 * a message id and a JSON array, and may throw JSONException.
 */
package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.model.contact.ContactField
import org.json.JSONArray
import org.json.JSONException

interface LDAPContactEntity {

    var id: Long

    var accountKey: Long

    var mailBoxKey: Long

    var structureName: ContactField.StructureName

    var organization: ContactField.Organization

    var emails: MutableList<ContactField.EmailAddress>

    var phoneNumbers: MutableList<ContactField.PhoneNumber>

    var pictureSize: Long

    var pictureBytes: ByteArray?

    var updateId: Long

    var defaultDisplayName: String?

    var displayNameAttributeList: MutableList<String>?

    @Throws(JSONException::class)
    fun setRawJsonData(dn: String?, messageId: Int, jsonArray: JSONArray?)

    companion object {
        @JvmStatic
        fun isPhotoAttribute(lowCaseName: String): Boolean {
            // Each candidate is lowercased before comparison, so callers must pass an already
            // lowercased name; for example "thumbnailphoto" matches but "thumbnailPhoto" does not.
            return lowCaseName == "jpegPhoto".lowercase() ||
                lowCaseName == "photo".lowercase() ||
                lowCaseName == "exchangePhoto".lowercase() ||
                lowCaseName == "thumbnailPhoto".lowercase()
        }
    }
}
