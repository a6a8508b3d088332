/*
 * Converts contacts to and from vCard text. Writing builds one line per property, skips empty
 * ones, escapes each value and joins the lines with CRLF. Reading first unfolds continuation
 * lines. It then collects the properties between BEGIN and END as name, parameters and value, and
 * maps that list onto a contact. escape, unescape and splitUnescaped must agree, because
 * structured values such as N and ADR are split at unescaped semicolons after writing has escaped
 * the inner ones.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.data.model.ContactProxy
import com.brivirix.hd3.domain.entity.ContactEntity
import com.brivirix.hd3.domain.manager.VCardParserManager
import com.brivirix.hd3.domain.manager.VCardVersion
import com.brivirix.hd3.domain.model.contact.ContactExtraData
import com.brivirix.hd3.domain.model.contact.ContactField
import com.brivirix.hd3.domain.model.contact.DataContactField.AddressType
import com.brivirix.hd3.domain.model.contact.DataContactField.EmailType
import com.brivirix.hd3.domain.model.contact.DataContactField.EventDateType
import com.brivirix.hd3.domain.model.contact.DataContactField.PhoneType
import java.util.Base64

/**
 * Contacts as vCard text (RFC 2426 / 6350) for CardDAV: names, organisation, phones, e-mail,
 * addresses, web addresses, birthday, note, photo, the UID and the kind (a group or a person).
 */
class VCardParserManagerImpl : VCardParserManager {
    override fun writeVCard(contact: ContactEntity, version: VCardVersion): String? {
        // Any version other than 4.0 or 2.1 is written as 3.0.
        val lines = mutableListOf("BEGIN:VCARD", "VERSION:" + if (version == VCardVersion.VCard40) "4.0" else if (version == VCardVersion.VCard21) "2.1" else "3.0")
        fun add(name: String, vararg values: String?) {
            // A property is written only when at least one part is non-empty; each part is escaped
            // on its own and the parts are joined by ';', so an N with only the first name "Ann"
            // gives "N:;Ann;;;".
            if (values.any { !it.isNullOrEmpty() }) lines += name + ":" + values.joinToString(";") { escape(it.orEmpty()) }
        }
        val name = contact.name
        contact.extraData?.uid?.let { add("UID", it) }
        // vCard 4.0 has a KIND property; older versions get the X- property, which readVCard also
        // accepts.
        contact.extraData?.kind?.let { add(if (version == VCardVersion.VCard40) "KIND" else "X-ADDRESSBOOKSERVER-KIND", it) }
        // Without a display name, FN is the non-null name parts joined by spaces; if all parts are
        // null, FN is empty and add skips it.
        add("FN", contact.displayName ?: listOfNotNull(name.firstName, name.middleName, name.lastName).joinToString(" "))
        add("N", name.lastName, name.firstName, name.middleName, name.title, name.suffix)
        add("NICKNAME", name.nickName)
        add("ORG", contact.organization.company, contact.organization.department)
        add("TITLE", contact.organization.jobTitle)
        contact.phones.forEach { add("TEL;TYPE=${phoneType(it.label)}", it.phoneNumber) }
        // An empty label type is written as OTHER; the upper-cased label follows INTERNET.
        contact.emails.forEach { add("EMAIL;TYPE=INTERNET,${it.label.type.ifEmpty { "other" }.uppercase()}", it.emailAddress) }
        contact.addresses.forEach {
            add("ADR;TYPE=${it.label.type.ifEmpty { "other" }.uppercase()}", it.poBox, it.extended, it.street, it.city, it.state, it.postalCode, it.country)
        }
        contact.urls.forEach { add("URL", it.address) }
        // Only the first birthday is written; all other event dates are dropped.
        contact.eventDates.firstOrNull { it.label == EventDateType.BirthDay }?.let { add("BDAY", it.dateTime) }
        add("NOTE", contact.body)
        // The photo bypasses add and escape, since Base64 text has no comma, semicolon, backslash
        // or newline; it is always typed JPEG.
        contact.pictureBytes?.let { lines += "PHOTO;ENCODING=b;TYPE=JPEG:" + Base64.getEncoder().encodeToString(it) }
        lines += "END:VCARD"
        // The text ends with a CRLF after END:VCARD as well.
        return lines.joinToString("\r\n") + "\r\n"
    }

    /** Each card of [data]; null when it holds none. */
    override fun readVCard(data: String): List<ContactEntity>? {
        // Unfolds first: a line break followed by one space or tab is removed together with that
        // character, so a value split over several lines is read whole.
        val lines = data.replace(Regex("\r?\n[ \t]"), "").lines()
        val cards = mutableListOf<ContactEntity>()
        var card: MutableList<Triple<String, Map<String, String>, String>>? = null
        for (line in lines) {
            // Lines with no colon, or starting with one, are skipped.
            val colon = line.indexOf(':').takeIf { it > 0 } ?: continue
            val head = line.substring(0, colon).split(";")
            // A group prefix such as item1.EMAIL is dropped, leaving EMAIL.
            val property = head[0].substringAfter('.').uppercase()
            // Parameter names and values are upper-cased, and repeated names are joined with
            // commas, so TYPE=HOME;TYPE=FAX gives TYPE to HOME,FAX; a bare parameter with no '='
            // gets an empty value.
            val params = head.drop(1).groupBy({ p -> p.substringBefore('=').uppercase() }, { p -> p.substringAfter('=', "").uppercase() })
                .mapValues { it.value.joinToString(",") }
            val value = line.substring(colon + 1)
            when {
                // A new BEGIN starts a fresh list, dropping any open card that never reached END.
                property == "BEGIN" && value.equals("VCARD", true) -> card = mutableListOf()
                // An END with no open card adds nothing; properties outside a card are ignored,
                // because card is null there.
                property == "END" && value.equals("VCARD", true) -> card?.let { cards += toContact(it) }.also { card = null }
                else -> card?.add(Triple(property, params, value))
            }
        }
        // No complete card gives null rather than an empty list.
        return cards.ifEmpty { null }
    }

    private fun toContact(properties: List<Triple<String, Map<String, String>, String>>): ContactEntity = ContactProxy().apply {
        // Single-valued properties use their first occurrence only.
        fun first(name: String) = properties.firstOrNull { it.first == name }?.third
        fun parts(value: String?) = value?.let { splitUnescaped(it) } ?: emptyList()
        val n = parts(first("N"))
        name = ContactField.StructureName(lastName = n.getOrNull(0).nullIfEmpty(), firstName = n.getOrNull(1).nullIfEmpty(),
            middleName = n.getOrNull(2).nullIfEmpty(), title = n.getOrNull(3).nullIfEmpty(), suffix = n.getOrNull(4).nullIfEmpty(),
            nickName = first("NICKNAME")?.let(::unescape))
        displayName = first("FN")?.let(::unescape)
        val org = parts(first("ORG"))
        organization = ContactField.Organization(company = org.getOrNull(0).nullIfEmpty(), department = org.getOrNull(1).nullIfEmpty(),
            jobTitle = first("TITLE")?.let(::unescape))
        phones = properties.filter { it.first == "TEL" }.map { ContactField.PhoneNumber(label = phoneLabel(it.second["TYPE"]), phoneNumber = unescape(it.third)) }
        emails = properties.filter { it.first == "EMAIL" }.map { ContactField.EmailAddress(label = emailLabel(it.second["TYPE"]), emailAddress = unescape(it.third)) }
        addresses = properties.filter { it.first == "ADR" }.map {
            val a = parts(it.third)
            ContactField.ContactAddress(label = addressLabel(it.second["TYPE"]), poBox = a.getOrNull(0).nullIfEmpty(), extended = a.getOrNull(1).nullIfEmpty(),
                street = a.getOrNull(2).nullIfEmpty(), city = a.getOrNull(3).nullIfEmpty(), state = a.getOrNull(4).nullIfEmpty(),
                postalCode = a.getOrNull(5).nullIfEmpty(), country = a.getOrNull(6).nullIfEmpty())
        }
        urls = properties.filter { it.first == "URL" }.map { ContactField.WebUrl(address = unescape(it.third)) }
        eventDates = listOfNotNull(first("BDAY")?.let { ContactField.EventDate(label = EventDateType.BirthDay, dateTime = it) })
        body = first("NOTE")?.let(::unescape)
        // A photo counts when its ENCODING is B or BASE64, or when its value is a base64 data URI,
        // in which case only the part after the comma is decoded; the MIME decoder skips line
        // breaks, and undecodable data leaves no photo.
        pictureBytes = properties.firstOrNull { it.first == "PHOTO" && (it.second["ENCODING"].let { e -> e == "B" || e == "BASE64" } || isBase64DataUri(it.third)) }
            ?.let { runCatching { Base64.getMimeDecoder().decode(if (isBase64DataUri(it.third)) it.third.substringAfter(',') else it.third) }.getOrNull() }
        // The size follows the decoded bytes, and is 0 when there is no photo.
        pictureSize = pictureBytes?.size?.toLong() ?: 0
        // The kind is lower-cased; the UID is kept as read, without unescaping.
        extraData = ContactExtraData(first("UID"), (first("KIND") ?: first("X-ADDRESSBOOKSERVER-KIND"))?.lowercase())
        hasPhone = phones.isNotEmpty()
        hasEmail = emails.isNotEmpty()
    }

    /**
     * Any label not listed is written as VOICE.
     */
    private fun phoneType(label: PhoneType): String = when (label) {
        PhoneType.Mobile -> "CELL"
        PhoneType.Home -> "HOME"
        PhoneType.Work -> "WORK"
        PhoneType.HomeFax -> "HOME,FAX"
        PhoneType.WorkFax -> "WORK,FAX"
        PhoneType.Pager -> "PAGER"
        else -> "VOICE"
    }

    /**
     * FAX is tested before HOME and WORK, so HOME,FAX maps to a home fax and not to home; a fax
     * without HOME, even one without WORK, becomes a work fax.
     */
    private fun phoneLabel(type: String?): PhoneType = when {
        type == null -> PhoneType.Other
        "FAX" in type -> if ("HOME" in type) PhoneType.HomeFax else PhoneType.WorkFax
        "CELL" in type -> PhoneType.Mobile
        "PAGER" in type -> PhoneType.Pager
        "HOME" in type -> PhoneType.Home
        "WORK" in type -> PhoneType.Work
        else -> PhoneType.Other
    }

    /**
     * These are substring tests on the joined TYPE value, so HOME wins when both HOME and WORK
     * appear.
     */
    private fun emailLabel(type: String?): EmailType = when {
        type == null -> EmailType.Email3
        "HOME" in type -> EmailType.Email1
        "WORK" in type -> EmailType.Email2
        else -> EmailType.Email3
    }

    private fun addressLabel(type: String?): AddressType = when {
        type == null -> AddressType.Other
        "HOME" in type -> AddressType.Home
        "WORK" in type -> AddressType.Work
        else -> AddressType.Other
    }

    /**
     * Unescapes first and then turns an empty part into null, so "Doe;;" gives a null first and
     * middle name.
     */
    private fun String?.nullIfEmpty(): String? = this?.let(::unescape)?.ifEmpty { null }

    private fun isBase64DataUri(value: String) = value.startsWith("data:", true) && value.substringBefore(',').endsWith(";base64", true)

    /**
     * The backslash is escaped first, so the backslashes added for newline, comma and semicolon
     * are not doubled.
     */
    private fun escape(value: String) = value.replace("\\", "\\\\").replace("\n", "\\n").replace(",", "\\,").replace(";", "\\;")

    /**
     * Reverses escape, reading \n or \N as a newline; a backslash before any other character is
     * left unchanged.
     */
    private fun unescape(value: String) = value.replace(Regex("\\\\([nN,;\\\\])")) { if (it.groupValues[1].equals("n", true)) "\n" else it.groupValues[1] }

    /** Splits a structured value at the semicolons that are not escaped. */
    private fun splitUnescaped(value: String): List<String> = value.split(Regex("(?<!\\\\);"))
}
