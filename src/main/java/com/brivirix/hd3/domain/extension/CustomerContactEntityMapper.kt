/*
 * Converts between the foundation customer-contact models and the domain ContactEntity, in both
 * directions. Each of the three ContactsRepository extensions starts from createEmptyContact() and
 * overwrites fields inside apply. A missing nested object becomes an empty field object and a
 * missing list becomes an empty list, so these entity fields get no nulls from the source.
 * toCustomerContact goes the other way, building a CustomerContactUser from the entity.
 */
package com.brivirix.hd3.domain.extension

import com.brivirix.hd3.domain.entity.ContactEntity
import com.brivirix.hd3.domain.model.Label
import com.brivirix.hd3.domain.model.contact.ContactField
import com.brivirix.hd3.domain.model.contact.DataContactField
import com.brivirix.hd3.domain.repository.ContactsRepository
import com.rework.foundation.model.customercontact.CustomerContactListCategory
import com.rework.foundation.model.customercontact.CustomerContactListUser
import com.rework.foundation.model.customercontact.CustomerContactNote
import com.rework.foundation.model.customercontact.CustomerContactPhoto
import com.rework.foundation.model.customercontact.CustomerContactSimpleUser
import com.rework.foundation.model.customercontact.CustomerContactUser

/**
 * Maps a list-row user, so only summary fields are filled: urls, dates, addresses, notes and
 * labels keep whatever createEmptyContact() sets.
 */
fun ContactsRepository.fromCustomerContactList(user: CustomerContactListUser): ContactEntity {
    return createEmptyContact().apply {
        serverId = user.id.toString()
        name = user.person?.toEntity() ?: ContactField.StructureName()
        phones = user.phones ?.map { it.toEntity() } ?: emptyList()
        emails = user.emails ?.map { it.toEntity() } ?: emptyList()
        organization = user.organization?.toEntity() ?: ContactField.Organization()
        pictureUrl = user.photo?.url
        etag = user.etag
        activeStatus = user.active
    }
}

/**
 * Sets no serverId. The single email always gets the Custom label, since the simple user carries
 * no type.
 */
fun ContactsRepository.fromCustomerSimpleContact(user: CustomerContactSimpleUser): ContactEntity {
    return createEmptyContact().apply {
        val email = ContactField.EmailAddress(label = DataContactField.EmailType.Custom, emailAddress = user.email)
        name = user.person?.toEntity() ?: ContactField.StructureName()
        emails = listOf(email)
    }
}

fun ContactsRepository.fromCustomerContact(user: CustomerContactUser): ContactEntity {
    return createEmptyContact().apply {
        // A missing id gives rawId -1L.
        rawId = user.id ?: -1L
        serverId = user.id.toString()
        name = user.person?.toEntity() ?: ContactField.StructureName()
        organization = user.organization?.toEntity() ?: ContactField.Organization()
        phones = user.phones ?.map { it.toEntity() } ?: emptyList()
        emails = user.emails ?.map { it.toEntity() } ?: emptyList()
        urls = user.links ?.map { it.toEntity() } ?: emptyList()
        eventDates = user.eventDays ?.map { it.toEntity() } ?: emptyList()
        relations = user.relations ?.map { it.toEntity() } ?: emptyList()
        addresses = user.addresses ?.map { it.toEntity() } ?: emptyList()
        customs = user.customs ?.map { it.toEntity() } ?: emptyList()
        notes = user.notes ?.map { it.toEntity() } ?: emptyList()
        pictureUrl = user.photo?.url
        etag = user.etag
        favorite = user.favorite ?: false

        // Each category keeps its id, name and color. The reverse mapping rebuilds
        // CustomerContactListCategory from the same three values.
        labels = user.categories?.map { Label(it.id, it.name, it.color) } ?: emptyList()
        activeStatus = user.active
    }
}

/**
 * Notes come from the caller instead of the entity's own notes, and both timestamps are left null.
 */
fun ContactEntity.toCustomerContact(notes: List<CustomerContactNote>?) = CustomerContactUser(
    person = name.toPublic(),
    organization = organization.toPublic(),
    phones = phones.map { it.toPublic() },
    emails = emails.map { it.toPublic() },
    links = urls.map { it.toPublic() },
    favorite = favorite,
    categories = labels.map { CustomerContactListCategory(it.id, it.name, it.color) },
    addresses = addresses.map { it.toPublic() },
    eventDays = eventDates.map { it.toPublic() },
    relations = relations.map { it.toPublic() },
    photo = pictureUrl?.let {
        // An empty URL yields no photo object, so an empty string and null map the same way.
        if (it.isNullOrEmpty()) null else CustomerContactPhoto(
            it,
            null
        )
    },
    customs = customs.map { it.toPublic() },
    notes = notes,
    etag = etag,
    createdAt = null,
    updatedAt = null
)
