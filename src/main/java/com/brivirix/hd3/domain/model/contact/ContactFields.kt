/*
 * Holds the typed fields of a contact as one sealed hierarchy whose members each answer hasData
 * and serialize themselves to a JSON object. The protected companion does the shared work. anyText
 * decides whether text members are empty, typeOf gives a labelled field's type name, and jsonOf
 * builds an object without its null members. listToJson writes a list into a JSON array text by
 * calling each element's toJsonObject. Each labelled kind adds a static toJson for a whole list,
 * while the name, organization and business kinds are written singly through the instance toJson.
 */
package com.brivirix.hd3.domain.model.contact

import com.brivirix.hd3.domain.entity.values.Address
import org.json.JSONArray
import org.json.JSONObject

/**
 * One field of a contact (a name, an address, a phone number ...). Labelled fields keep their
 * label, and for a Custom label the user's own label text in labelName. The virtual_* columns of a
 * contact hold these fields as JSON (toJson); labels are written by ordinal, the form the
 * DataContactField types' of() reads back.
 */
sealed class ContactField {
    /**
     * Every kind defaults id to -1, and since id is a non-null Long it is always written to the
     * JSON.
     */
    abstract val id: Long

    /** True when the field holds anything beyond its id and label. */
    abstract fun hasData(): Boolean

    /**
     * Protected so callers get text through toJson, while listToJson still collects the objects
     * straight into an array without parsing strings again.
     */
    protected abstract fun toJsonObject(): JSONObject

    fun toJson(): String = toJsonObject().toString()

    /** The name, organization and business fields are changed in place when contacts merge. */
    data class StructureName(
        override val id: Long = -1,
        var firstName: String? = null,
        var middleName: String? = null,
        var lastName: String? = null,
        var yomiFirstName: String? = null,
        var yomiMiddleName: String? = null,
        var yomiLastName: String? = null,
        var nickName: String? = null,
        var suffix: String? = null,
        var title: String? = null
    ) : ContactField() {
        // anyText treats null and "" alike but counts whitespace, so a name whose only member is "
        // " still has data.
        override fun hasData() = anyText(
            firstName, middleName, lastName, yomiFirstName, yomiMiddleName, yomiLastName, nickName, suffix, title
        )

        // jsonOf drops null members, so a name with only firstName set writes an object with just
        // id and firstName.
        override fun toJsonObject(): JSONObject = jsonOf(
            "id" to id, "firstName" to firstName, "middleName" to middleName, "lastName" to lastName,
            "yomiFirstName" to yomiFirstName, "yomiMiddleName" to yomiMiddleName,
            "yomiLastName" to yomiLastName, "nickName" to nickName, "suffix" to suffix, "title" to title
        )
    }

    data class Organization(
        override val id: Long = -1,
        var company: String? = null,
        var yomiCompany: String? = null,
        var department: String? = null,
        var jobTitle: String? = null,
        var officeLocation: String? = null
    ) : ContactField() {
        /**
         * All five texts count, so an organization holding only officeLocation has data.
         */
        override fun hasData() = anyText(company, yomiCompany, department, jobTitle, officeLocation)

        override fun toJsonObject(): JSONObject = jsonOf(
            "id" to id, "company" to company, "yomiCompany" to yomiCompany, "department" to department,
            "jobTitle" to jobTitle, "officeLocation" to officeLocation
        )
    }

    data class Business(
        override val id: Long = -1,
        var accountName: String? = null,
        var customerId: String? = null,
        var governmentId: String? = null
    ) : ContactField() {
        override fun hasData() = anyText(accountName, customerId, governmentId)

        override fun toJsonObject(): JSONObject = jsonOf(
            "id" to id, "accountName" to accountName, "customerId" to customerId, "governmentId" to governmentId
        )
    }

    /**
     * displayName holds the address with its name in header form ("Name <a@b>"), or the address
     * alone.
     */
    data class EmailAddress(
        override val id: Long = -1,
        val label: DataContactField.EmailType = DataContactField.EmailType.Custom,
        val labelName: String? = null,
        val emailAddress: String? = null,
        val displayName: String? = null
    ) : ContactField() {
        /**
         * The address in header form: displayName when it already is one, else the address with
         * displayName as its name.
         */
        val fullEmailAddress: String
            get() {
                // A null address becomes "", which is the result when displayName is also missing
                // or blank.
                val address = emailAddress.orEmpty()
                val display = displayName
                // A display name equal to the address gives the address alone: "a@b" with display
                // "a@b" gives "a@b", not the address named after itself.
                if (display.isNullOrBlank() || display == address) return address
                // When parsing finds an address in displayName, it is already in header form (e.g.
                // "Ann <a@b>") and is returned unchanged.
                if (Address.parse(display).isNotEmpty()) return display
                // Otherwise displayName is a plain name, and Address joins it with the address, so
                // "Ann" and "a@b" give the header form of both.
                return Address(display, address).toString()
            }

        /** The type name the contact services use: the label's, or the custom label text. */
        fun toType(): String = typeOf(label.type, label == DataContactField.EmailType.Custom, labelName)

        /** True when the address or the display name contains the query, case ignored. */
        fun match(query: String): Boolean {
            // An empty query would be contained in every non-null text, so it is answered false
            // instead of matching everything.
            if (query.isEmpty()) return false
            // The == true comparisons turn a null member's null result into false, so a missing
            // address or name never matches.
            return emailAddress?.contains(query, ignoreCase = true) == true ||
                displayName?.contains(query, ignoreCase = true) == true
        }

        /**
         * Only the address counts: an entry with a display name and no address is empty.
         */
        override fun hasData() = anyText(emailAddress)

        /**
         * The label goes in as its ordinal in string form, so reordering the EmailType entries
         * changes what stored JSON means.
         */
        override fun toJsonObject(): JSONObject = jsonOf(
            "id" to id, "label" to label.ordinal.toString(), "labelName" to labelName,
            "emailAddress" to emailAddress, "displayName" to displayName
        )

        companion object {
            // Static so Java code can call EmailAddress.toJson(list) on the nested class.
            @JvmStatic
            fun toJson(fields: List<EmailAddress>?): String = listToJson(fields)
        }
    }

    data class PhoneNumber(
        override val id: Long = -1,
        val label: DataContactField.PhoneType = DataContactField.PhoneType.Custom,
        val labelName: String? = null,
        val phoneNumber: String? = null
    ) : ContactField() {
        fun toType(): String = typeOf(label.type, label == DataContactField.PhoneType.Custom, labelName)

        /**
         * A phone entry with a label but no number is empty.
         */
        override fun hasData() = anyText(phoneNumber)

        override fun toJsonObject(): JSONObject = jsonOf(
            "id" to id, "label" to label.ordinal.toString(), "labelName" to labelName, "phoneNumber" to phoneNumber
        )

        companion object {
            @JvmStatic
            fun toJson(fields: List<PhoneNumber>?): String = listToJson(fields)
        }
    }

    data class ContactAddress(
        override val id: Long = -1,
        val label: DataContactField.AddressType = DataContactField.AddressType.Custom,
        val labelName: String? = null,
        val street: String? = null,
        val city: String? = null,
        val state: String? = null,
        val poBox: String? = null,
        val postalCode: String? = null,
        val extended: String? = null,
        val country: String? = null,
        val formatted: String? = null,
        val latitude: Double? = null,
        val longitude: Double? = null
    ) : ContactField() {
        fun toType(): String = typeOf(label.type, label == DataContactField.AddressType.Custom, labelName)

        /**
         * Coordinates count on their own, so an address holding only a latitude or longitude has
         * data even when every text is empty.
         */
        override fun hasData() = anyText(street, city, state, poBox, postalCode, extended, country, formatted) ||
            latitude != null || longitude != null

        /**
         * latitude and longitude are written as JSON numbers and, like the texts, left out when
         * null.
         */
        override fun toJsonObject(): JSONObject = jsonOf(
            "id" to id, "label" to label.ordinal.toString(), "labelName" to labelName, "street" to street,
            "city" to city, "state" to state, "poBox" to poBox, "postalCode" to postalCode,
            "extended" to extended, "country" to country, "formatted" to formatted,
            "latitude" to latitude, "longitude" to longitude
        )

        companion object {
            @JvmStatic
            fun toJson(fields: List<ContactAddress>?): String = listToJson(fields)
        }
    }

    /** dateTime is the date as text: "yyyy-MM-dd...", or "--MM-dd" without a year. */
    data class EventDate(
        override val id: Long = -1,
        val label: DataContactField.EventDateType = DataContactField.EventDateType.Custom,
        val labelName: String? = null,
        val dateTime: String? = null
    ) : ContactField() {
        fun toType(): String = typeOf(label.type, label == DataContactField.EventDateType.Custom, labelName)

        /**
         * Any non-empty dateTime counts, with or without a year.
         */
        override fun hasData() = anyText(dateTime)

        override fun toJsonObject(): JSONObject = jsonOf(
            "id" to id, "label" to label.ordinal.toString(), "labelName" to labelName, "dateTime" to dateTime
        )

        companion object {
            @JvmStatic
            fun toJson(fields: List<EventDate>?): String = listToJson(fields)
        }
    }

    /** value is the related person's name. */
    data class Relation(
        override val id: Long = -1,
        val label: DataContactField.RelationType = DataContactField.RelationType.Custom,
        val labelName: String? = null,
        val value: String? = null
    ) : ContactField() {
        fun toType(): String = typeOf(label.type, label == DataContactField.RelationType.Custom, labelName)

        /**
         * value alone decides, so a Relation with just a label is empty.
         */
        override fun hasData() = anyText(value)

        override fun toJsonObject(): JSONObject = jsonOf(
            "id" to id, "label" to label.ordinal.toString(), "labelName" to labelName, "value" to value
        )

        companion object {
            @JvmStatic
            fun toJson(fields: List<Relation>?): String = listToJson(fields)
        }
    }

    /** address is the user name on the messaging service that protocol names. */
    data class ImAddress(
        override val id: Long = -1,
        val label: DataContactField.ImAddressType = DataContactField.ImAddressType.Custom,
        val labelName: String? = null,
        val address: String? = null,
        val protocol: String? = null
    ) : ContactField() {
        fun toType(): String = typeOf(label.type, label == DataContactField.ImAddressType.Custom, labelName)

        /**
         * protocol is not counted, so a protocol without an address is empty.
         */
        override fun hasData() = anyText(address)

        override fun toJsonObject(): JSONObject = jsonOf(
            "id" to id, "label" to label.ordinal.toString(), "labelName" to labelName,
            "address" to address, "protocol" to protocol
        )

        companion object {
            @JvmStatic
            fun toJson(fields: List<ImAddress>?): String = listToJson(fields)
        }
    }

    data class WebUrl(
        override val id: Long = -1,
        val label: DataContactField.WebUrlType = DataContactField.WebUrlType.Custom,
        val labelName: String? = null,
        val address: String? = null
    ) : ContactField() {
        fun toType(): String = typeOf(label.type, label == DataContactField.WebUrlType.Custom, labelName)

        override fun hasData() = anyText(address)

        override fun toJsonObject(): JSONObject = jsonOf(
            "id" to id, "label" to label.ordinal.toString(), "labelName" to labelName, "address" to address
        )

        companion object {
            @JvmStatic
            fun toJson(fields: List<WebUrl>?): String = listToJson(fields)
        }
    }

    /** A user-defined field: labelName is its key, content its value. */
    data class Custom(
        override val id: Long = -1,
        val labelName: String? = null,
        val content: String? = null
    ) : ContactField() {
        /**
         * labelName does not count, so a key with no content is empty.
         */
        override fun hasData() = anyText(content)

        /**
         * Custom has no label enum, so no ordinal is written; labelName carries its key instead.
         */
        override fun toJsonObject(): JSONObject = jsonOf("id" to id, "labelName" to labelName, "content" to content)

        companion object {
            @JvmStatic
            fun toJson(fields: List<Custom>?): String = listToJson(fields)
        }
    }

    /**
     * A note; serverId, updatedAt (ms) and creator come from the server that keeps it, and
     * dirtyFlags marks a note changed locally and not yet sent.
     */
    data class Note(
        override val id: Long = -1,
        val label: DataContactField.NoteType = DataContactField.NoteType.Custom,
        val content: String? = null,
        val serverId: String? = null,
        val updatedAt: Long? = null,
        val creator: String? = null,
        val type: DataContactField.NoteBodyType = DataContactField.NoteBodyType.Text,
        val dirtyFlags: Boolean = false
    ) : ContactField() {
        /**
         * Only content counts; serverId, updatedAt and creator alone do not make a note hold data.
         */
        override fun hasData() = anyText(content)

        /**
         * Unlike label, the body type is written by its value, not its ordinal. dirtyFlags is a
         * non-null Boolean, so it always appears, false included.
         */
        override fun toJsonObject(): JSONObject = jsonOf(
            "id" to id, "label" to label.ordinal.toString(), "content" to content, "serverId" to serverId,
            "updatedAt" to updatedAt, "creator" to creator, "type" to type.value, "dirtyFlags" to dirtyFlags
        )

        companion object {
            @JvmStatic
            fun toJson(fields: List<Note>?): String = listToJson(fields)
        }
    }

    protected companion object {
        /**
         * Stops at the first non-empty value; an empty argument list gives false.
         */
        fun anyText(vararg values: String?): Boolean = values.any { !it.isNullOrEmpty() }

        /**
         * The custom flag wins over type: PhoneType.Custom with labelName "Boat" gives "Boat", and
         * with a null labelName gives "".
         */
        fun typeOf(type: String, custom: Boolean, labelName: String?): String =
            if (custom) labelName.orEmpty() else type

        /** Null values are left out. */
        fun jsonOf(vararg values: Pair<String, Any?>): JSONObject = JSONObject().apply {
            // Skipping nulls means a reader finds the key missing rather than holding a JSON null.
            values.forEach { (key, value) -> if (value != null) put(key, value) }
        }

        /**
         * Elements keep their list order, and a null list and an empty one both give "[]".
         */
        fun listToJson(fields: List<ContactField>?): String =
            JSONArray().apply { fields?.forEach { put(it.toJsonObject()) } }.toString()
    }
}
