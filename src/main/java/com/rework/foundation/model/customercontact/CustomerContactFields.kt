/*
 * Field types of a shared customer contact as the contacts service exchanges them, along with
 * labels, counts, history entries and the outcomes of duplicate handling and restores. The
 * @Serializable classes map to JSON by property name, and nullable fields with defaults let
 * missing keys decode. Types without @Serializable are plain values with no serializer.
 */
package com.rework.foundation.model.customercontact

import kotlinx.serialization.Serializable


/** The fields of a shared (customer) contact as the contacts service sends and takes them. */
@Serializable
data class CustomerContactPerson(
    val firstName: String? = null,
    val lastName: String? = null,
    val middleName: String? = null,
    val prefix: String? = null,
    val suffix: String? = null,
    val nickName: String? = null,
    val phoneticFirstName: String? = null,
    val phoneticLastName: String? = null,
)

/**
 * Company and department data of a contact; every field defaults to null, so an empty object
 * decodes.
 */
@Serializable
data class CustomerContactOrganization(
    val company: String? = null,
    val department: String? = null,
    val office: String? = null,
    val jobTitle: String? = null,
    val phoneticCompany: String? = null,
    val phoneticDepartment: String? = null,
)

/**
 * The type-and-value pairs below have no defaults, so a reader whose Json does not treat missing
 * keys as null needs both keys present, each of which may be null.
 */
@Serializable
data class CustomerContactPhone(val type: String?, val number: String?)

@Serializable
data class CustomerContactEmail(val type: String?, val email: String?)

@Serializable
data class CustomerContactRelation(val type: String?, val name: String?)

/**
 * The date is kept as text, in whatever form it arrives.
 */
@Serializable
data class CustomerContactEventDay(val type: String?, val date: String?)

@Serializable
data class CustomerContactLink(val type: String?, val url: String?)

/**
 * A user-named field: the label is its name and the content is its value.
 */
@Serializable
data class CustomerContactCustom(val label: String?, val content: String?)

/**
 * Besides the street address parts, the address can hold optional coordinates.
 */
@Serializable
data class CustomerContactAddress(
    val type: String? = null,
    val street: String? = null,
    val city: String? = null,
    val state: String? = null,
    val country: String? = null,
    val postCode: String? = null,
    val poBox: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
)

/**
 * The url is required; photoKey may be missing.
 */
@Serializable
data class CustomerContactPhoto(val url: String, val photoKey: String? = null)

/** A note on a contact; [action] tells the service whether it is added, updated or deleted. */
@Serializable
data class CustomerContactNote(
    val id: Long? = null,
    val action: String? = null,
    val type: String? = null,
    val content: String? = null,
    val creator: String? = null,
    val updatedAt: String? = null,
)

/**
 * The lowercase strings for note actions; CustomerContactNote.action holds a plain string, not
 * this enum.
 */
enum class CustomerContactNoteAction(val actionName: String) {
    Add("add"),
    Update("update"),
    Delete("delete")
}

/** A label (category) of contacts. */
@Serializable
data class CustomerContactListCategory(val id: Long, val name: String, val color: String)

/** A label with the number of contacts in it. */
data class CustomerContactExtendCategory(val id: Long, val name: String, val color: String, val count: Int = 0)

/** How the label list is ordered. */
enum class CustomerContactCategoryOrder {
    Default,
    ALL
}

/**
 * Contact totals per list; all three start at zero.
 */
data class CustomerContactCount(val all: Int = 0, val favorites: Int = 0, val trash: Int = 0)

/** A photo to upload with a contact; [deleted] removes the current one instead. */
data class CustomerContactUploadPhoto(
    val photoMimeType: String?,
    val photoAttach: ByteArray?,
    val deleted: Boolean,
)

/** What to do with a contact the service already holds under the same name or address. */
enum class CustomerContactDuplicateAction {
    Update,
    Replace,
    Merge
}

/**
 * The outcome of a restore: restored, no such contact, or failure.
 */
enum class CustomerRestoreResult {
    Restored,
    NotFound,
    Failed
}

/** What one history entry changed: each field name with its old and new value. */
@Serializable
data class CustomerContactDiffs(val fields: Map<String, CustomerContactDiff> = emptyMap())

/**
 * Either side may be null, as for a field that was added or cleared.
 */
@Serializable
data class CustomerContactDiff(val before: String? = null, val after: String? = null)

/** One entry of a contact's change history. */
@Serializable
data class CustomerContactHistory(
    val id: Long,
    val targetId: Long,
    val targetType: String,
    val providerEmail: String,
    val providerDisplayName: String? = null,
    val targetAction: String,
    val contentDiff: CustomerContactDiffs = CustomerContactDiffs(),
    val createdAt: Long,
)
