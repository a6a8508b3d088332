package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.model.contact.ContactField
import com.brivirix.hd3.domain.model.contact.DataContactField

/**
 * These lookups never return null. The first field with the label wins. A missing label yields a
 * new field with that label, which is not added to the list.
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

fun List<ContactField.PhoneNumber>.findPhone(label: DataContactField.PhoneType): ContactField.PhoneNumber {
    return firstOrNull { it.label == label } ?: ContactField.PhoneNumber(label = label)
}
