/*
 * Serializable pieces of an organisation chart member: contact entries, addresses, notes,
 * keywords, photo, employment details and timestamps. Each one maps to JSON by property name.
 * Fields with defaults may be missing from the JSON, while the others must be present.
 */
package com.rework.foundation.model.organizationchart

import kotlinx.serialization.Serializable

/*
 * The fields of an organisation chart member. The member rows keep the list fields as JSON.
 */

@Serializable
data class OrgEmail(val address: String, val type: String?, val isPrimary: Boolean)

/**
 * Here number is required and type may be null; the same holds for the address of OrgIms and the
 * name of OrgRelation.
 */
@Serializable
data class OrgPhone(val type: String?, val number: String)

@Serializable
data class OrgIms(val type: String?, val address: String)

@Serializable
data class OrgRelation(val type: String?, val name: String)

/**
 * Every address part defaults to null, so an empty object decodes.
 */
@Serializable
data class OrgAddress(
    val type: String? = null,
    val street: String? = null,
    val city: String? = null,
    val state: String? = null,
    val postalCode: String? = null,
    val country: String? = null,
)

@Serializable
data class OrgNote(val content: String)

@Serializable
data class OrgWebSite(val type: String?, val url: String)

/**
 * A keyword list is written as objects, each with a keyword key, not as bare strings.
 */
@Serializable
data class OrgKeyword(val keyword: String)

/** A member's photo; [isDefault] marks the placeholder the directory hands out. */
@Serializable
data class OrganizationPhoto(val url: String, val photoKey: String? = null, val isDefault: Boolean = false) {
    /** The photo's key under the name the contact search reads it by. */
    val hashCode: String? get() = photoKey
}

/** Employment details of a member. */
@Serializable
data class OrganizationEmployee(
    val employeeNumber: String? = null,
    val employeeType: String? = null,
    val hireDate: String? = null,
)

/** Directory bookkeeping of a member. */
@Serializable
data class OrganizationUserMeta(val createdAt: Long? = null, val updatedAt: Long? = null)
