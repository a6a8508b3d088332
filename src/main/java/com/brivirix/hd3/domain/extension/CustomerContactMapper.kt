/*
 * Converts contact fields in both directions between the domain ContactField entities and the
 * CustomerContact* models, with one toPublic/toEntity pair for each field kind. Typed fields
 * (phone, email, relation, address, event, link) leave through toType() and return by resolving
 * the type string with the matching DataContactField ofCustomerContactType. When that resolves to
 * Custom, the raw string is kept as labelName so a custom label survives the round trip. Notes
 * also translate their timestamp, which is epoch millis on the entity side and a decimal seconds
 * string on the public side.
 */
package com.brivirix.hd3.domain.extension

import com.brivirix.hd3.domain.model.contact.ContactField
import com.brivirix.hd3.domain.model.contact.DataContactField
import com.rework.foundation.model.customercontact.CustomerContactAddress
import com.rework.foundation.model.customercontact.CustomerContactCustom
import com.rework.foundation.model.customercontact.CustomerContactEmail
import com.rework.foundation.model.customercontact.CustomerContactEventDay
import com.rework.foundation.model.customercontact.CustomerContactLink
import com.rework.foundation.model.customercontact.CustomerContactNote
import com.rework.foundation.model.customercontact.CustomerContactNoteAction
import com.rework.foundation.model.customercontact.CustomerContactOrganization
import com.rework.foundation.model.customercontact.CustomerContactPerson
import com.rework.foundation.model.customercontact.CustomerContactPhone
import com.rework.foundation.model.customercontact.CustomerContactRelation

/**
 * Renames fields on the way out: title becomes prefix and the yomi names become phonetic names;
 * toEntity below does the exact inverse.
 */
fun ContactField.StructureName.toPublic(): CustomerContactPerson {
    return CustomerContactPerson(
        firstName = this.firstName,
        lastName = this.lastName,
        middleName = this.middleName,
        prefix = this.title,
        suffix = this.suffix,
        nickName = this.nickName,
        phoneticFirstName = this.yomiFirstName,
        phoneticLastName = this.yomiLastName
    )
}

fun CustomerContactPerson.toEntity(): ContactField.StructureName {
    return ContactField.StructureName(
        firstName = this.firstName,
        lastName = this.lastName,
        middleName = this.middleName,
        title = this.prefix,
        suffix = this.suffix,
        nickName = this.nickName,
        yomiFirstName = this.phoneticFirstName,
        yomiLastName = this.phoneticLastName,
    )
}

/**
 * The sixth positional argument is always null, and the inverse below has nothing to read back
 * into it.
 */
fun ContactField.Organization.toPublic(): CustomerContactOrganization {
    return CustomerContactOrganization(
        company = this.company,
        department = this.department,
        office = this.officeLocation,
        jobTitle = this.jobTitle,
        phoneticCompany = this.yomiCompany,
        null
    )
}

fun CustomerContactOrganization.toEntity(): ContactField.Organization {
    return ContactField.Organization(
        company = this.company,
        department = this.department,
        officeLocation = this.office,
        jobTitle = this.jobTitle,
        yomiCompany = this.phoneticCompany
    )
}

fun ContactField.PhoneNumber.toPublic(): CustomerContactPhone {
    return CustomerContactPhone(this.toType(), this.phoneNumber)
}

fun CustomerContactPhone.toEntity(): ContactField.PhoneNumber {
    val label = DataContactField.PhoneType.ofCustomerContactType(type)
    // The type string is copied into labelName only when the resolved label is Custom; for any
    // other label it is null, because the label alone names the type.
    val labelName = if (label == DataContactField.PhoneType.Custom) type else null
    return ContactField.PhoneNumber(label = label, labelName = labelName, phoneNumber = this.number)
}

fun ContactField.EmailAddress.toPublic(): CustomerContactEmail {
    return CustomerContactEmail(this.toType(), this.emailAddress)
}

fun CustomerContactEmail.toEntity(): ContactField.EmailAddress {
    val label = DataContactField.EmailType.ofCustomerContactType(type)
    val labelName = if (label == DataContactField.EmailType.Custom) this.type else null
    // The public model holds a single email string, so it fills both emailAddress and displayName.
    return ContactField.EmailAddress(
        label = label,
        labelName = labelName,
        emailAddress = this.email,
        displayName = this.email
    )
}

fun ContactField.Relation.toPublic(): CustomerContactRelation {
    return CustomerContactRelation(this.toType(), value)
}

fun CustomerContactRelation.toEntity(): ContactField.Relation {
    val label = DataContactField.RelationType.ofCustomerContactType(type)
    val labelName = if (label == DataContactField.RelationType.Custom) this.type else null
    return ContactField.Relation(label = label, labelName = labelName, value = this.name)
}

fun ContactField.ContactAddress.toPublic(): CustomerContactAddress {
    // When a formatted address is present it replaces street, so the public street may carry a
    // whole formatted address, and toEntity writes that back into street.
    return CustomerContactAddress(
        type = this.toType(),
        street = this.formatted ?: this.street,
        city = this.city,
        state = this.state,
        country = this.country,
        postCode = this.postalCode,
        poBox = this.poBox,
        latitude = this.latitude,
        longitude = this.longitude
    )
}

fun CustomerContactAddress.toEntity(): ContactField.ContactAddress {
    val label = DataContactField.AddressType.ofCustomerContactType(this.type)
    val labelName = if (label == DataContactField.AddressType.Custom) this.type else null
    return ContactField.ContactAddress(
        label = label,
        labelName = labelName,
        street = this.street,
        city = this.city,
        state = this.state,
        postalCode = this.postCode,
        country = this.country,
        latitude = this.latitude,
        longitude = this.longitude,
        poBox = this.poBox
    )
}

fun ContactField.EventDate.toPublic(): CustomerContactEventDay {
    return CustomerContactEventDay(this.toType(), this.dateTime)
}

fun CustomerContactEventDay.toEntity(): ContactField.EventDate {
    val label = DataContactField.EventDateType.ofCustomerContactType(type)
    val labelName = if (label == DataContactField.EventDateType.Custom) this.type else null
    return ContactField.EventDate(label = label, labelName = labelName, dateTime = this.date)
}

fun ContactField.WebUrl.toPublic(): CustomerContactLink {
    return CustomerContactLink(this.toType(), this.address)
}

fun CustomerContactLink.toEntity(): ContactField.WebUrl {
    val label = DataContactField.WebUrlType.ofCustomerContactType(type)
    val labelName = if (label == DataContactField.WebUrlType.Custom) this.type else null
    return ContactField.WebUrl(label = label, labelName = labelName, address = this.url)
}

fun ContactField.Custom.toPublic(): CustomerContactCustom {
    // Custom fields have no type resolution; labelName and label map straight across.
    return CustomerContactCustom(label = this.labelName, content = this.content)
}

fun CustomerContactCustom.toEntity(): ContactField.Custom {
    return ContactField.Custom(labelName = this.label, content = this.content)
}

/**
 * Only Update actions carry a timestamp, built as whole seconds, a dot, the millisecond remainder
 * padded to three digits, and three zeros appended; for example 1234 ms gives "1.234000". Other
 * actions, or a null updatedAt, send null.
 */
fun ContactField.Note.toPublic(action: CustomerContactNoteAction): CustomerContactNote {
    // seconds with a six-digit fraction, e.g. "1700000000.005000"
    val updateAtStr = if (action == CustomerContactNoteAction.Update && updatedAt != null) {
        "${updatedAt / 1_000}.${(updatedAt % 1_000).toString().padStart(3, '0')}000"
    } else {
        null
    }

    return CustomerContactNote(
        id = if (serverId.isNullOrEmpty()) {
            null
        } else {
            serverId.toLong()
        },
        action = action.actionName,
        type = type.typeName,
        content = this.content,
        creator = this.creator,
        updatedAt = updateAtStr
    )
}

fun CustomerContactNote.toEntity(): ContactField.Note {
    return ContactField.Note(
        label = DataContactField.NoteType.Custom,
        content = this.content,
        serverId = this.id?.toString(),
        updatedAt = this.updatedAt?.toDouble()?.times(1_000)?.toLong() ?: 0L,
        creator = this.creator,
        type = DataContactField.NoteBodyType.of(this.type)
    )
}
