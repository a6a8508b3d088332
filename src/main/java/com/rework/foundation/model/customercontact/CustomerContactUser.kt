/*
 * Three views of a shared contact at different levels of detail: the full record, a list row and a
 * minimal match found by address. All of them decode from JSON with defaults for missing keys, and
 * active defaults to true. Only the list row is Distinctable, keyed by its id, so a browse result
 * can drop repeated rows.
 */
package com.rework.foundation.model.customercontact

import kotlinx.serialization.Serializable

import com.rework.foundation.model.browse.Distinctable

/** A shared contact with every field. */
@Serializable
data class CustomerContactUser(
    val id: Long? = null,
    val person: CustomerContactPerson? = null,
    val organization: CustomerContactOrganization? = null,
    val phones: List<CustomerContactPhone>? = null,
    val emails: List<CustomerContactEmail>? = null,
    val links: List<CustomerContactLink>? = null,
    val favorite: Boolean? = null,
    val categories: List<CustomerContactListCategory>? = null,
    val addresses: List<CustomerContactAddress>? = null,
    val eventDays: List<CustomerContactEventDay>? = null,
    val relations: List<CustomerContactRelation>? = null,
    val photo: CustomerContactPhoto? = null,
    val customs: List<CustomerContactCustom>? = null,
    val notes: List<CustomerContactNote>? = null,
    val etag: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val active: Boolean = true,
)

/** A shared contact as a list shows it. */
@Serializable
data class CustomerContactListUser(
    val id: Long,
    val person: CustomerContactPerson? = null,
    val organization: CustomerContactOrganization? = null,
    val phones: List<CustomerContactPhone>? = null,
    val emails: List<CustomerContactEmail>? = null,
    val photo: CustomerContactPhoto? = null,
    val etag: String? = null,
    val active: Boolean = true,
) : Distinctable<Long> {
    /**
     * The id is non-null here, unlike CustomerContactUser's, which is what lets it serve as the
     * key; rows with the same id across pages count as one.
     */
    override val distinctKey: Long get() = id
}

/** A shared contact found by address. */
@Serializable
data class CustomerContactSimpleUser(
    val email: String,
    val person: CustomerContactPerson? = null,
    val photo: CustomerContactPhoto? = null,
)
