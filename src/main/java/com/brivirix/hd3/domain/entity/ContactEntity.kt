/*
 * Gives contact helpers for building database values. Six label lookups each return the first
 * field carrying a given label, or else a new blank field with that label, so callers always get
 * an item to edit. toContentValue flattens a ContactEntity into ContentValues keyed by column
 * name. Scalar properties go in as they are, while the name, organization, business and each
 * multi-valued field list are turned into JSON strings in the virtual_ columns.
 */
package com.brivirix.hd3.domain.entity

import android.content.ContentValues
import com.brivirix.hd3.domain.model.contact.ContactField
import com.brivirix.hd3.domain.model.contact.DataContactField

/**
 * The fallback EventDate is only returned, not added to the list, so the caller must store it for
 * it to persist.
 */
fun List<ContactField.EventDate>.findDate(label: DataContactField.EventDateType): ContactField.EventDate {
    return firstOrNull { it.label == label } ?: ContactField.EventDate(label = label)
}

fun List<ContactField.ImAddress>.findImAddress(label: DataContactField.ImAddressType): ContactField.ImAddress {
    return firstOrNull { it.label == label } ?: ContactField.ImAddress(label = label)
}

fun List<ContactField.ContactAddress>.findAddress(label: DataContactField.AddressType): ContactField.ContactAddress {
    return firstOrNull { it.label == label } ?: ContactField.ContactAddress(label = label)
}

fun List<ContactField.Relation>.findRelation(label: DataContactField.RelationType): ContactField.Relation {
    return firstOrNull { it.label == label } ?: ContactField.Relation(label = label)
}

fun List<ContactField.EmailAddress>.findEmail(label: DataContactField.EmailType): ContactField.EmailAddress {
    return firstOrNull { it.label == label } ?: ContactField.EmailAddress(label = label)
}

/**
 * With duplicate labels only the first matching phone is found; later ones with the same label are
 * never returned.
 */
fun List<ContactField.PhoneNumber>.findPhone(label: DataContactField.PhoneType): ContactField.PhoneNumber {
    return firstOrNull { it.label == label } ?: ContactField.PhoneNumber(label = label)
}

/**
 * Builds a full row, not a partial update, so every listed column is written on each call.
 */
fun ContactEntity.toContentValue(): ContentValues {

    val values = ContentValues().apply {
        put("display_name", displayName)
        put("mailboxKey", mailboxKey)
        put("accountKey", accountKey)
        put("serverId", serverId)
        put("syncDirty", syncDirty)
        put("isDeleted", isDeleted)
        put("status", status)
        put("tryCount", tryCount)
        put("categories", categories)
        put("flagsLoad", flagsLoad)
        put("clientId", clientId)

        put("display_name", displayName)
        put("display_name_alt", displayNameAlt)
        put("sort_key", sortKey)
        put("sort_key_alt", sortAltKey)
        put("flags", flags)
        put("custom_ringtone", customRingtone)
        put("syncFlags", syncFlags)
        put("ewsChangeKey", changeKey)
        put("etag", etag)
        put("jsonData", jsonData)
        put("diffJsonData", diffJsonData)
        // When extraData is null the column is given a null value rather than left out.
        put("extraData", extraData?.toJson())
        // Every conversion writes 0 here, so saving these values resets the stored LDAP sync time.
        put("ldapContactSyncTime", 0)

        put("fileAs", fileAs)
        put("pictureUrl", pictureUrl)
        put("pictureBytes", pictureBytes)
        put("pictureSize", pictureSize)
        put("ldapContact", ldapContact)
        put("hasPhone", hasPhone)
        put("hasEmail", hasEmail)

        // Single-object fields use their own toJson, while list fields below go through each
        // type's static toJson over the whole list.
        put("virtual_name", name.toJson())
        put("virtual_organization", organization.toJson())
        put("virtual_business", business.toJson())
        put("virtual_custom", ContactField.Custom.toJson(customs))
        put(
            "virtual_phone",
            ContactField.PhoneNumber.toJson(phones)
        )
        put("virtual_email", ContactField.EmailAddress.toJson(emails))
        put(
            "virtual_imAddress",
            ContactField.ImAddress.toJson(immAddress)
        )
        put("virtual_web", ContactField.WebUrl.toJson(urls))
        put(
            "virtual_eventDate",
            ContactField.EventDate.toJson(eventDates)
        )

        put(
            "virtual_address",
            ContactField.ContactAddress.toJson(addresses)
        )
        put(
            "virtual_relation",
            ContactField.Relation.toJson(relations)
        )
        put("virtual_note", ContactField.Note.toJson(notes))
    }

    return values
}
