/*
 * Derives four name fields for a contact from its structured name: the natural display name, the
 * last-name-first alternative, and a sort key for each. names computes all four at once, and the
 * two setters copy them onto a ContactEntity or a Contact. When the name parts are all blank, a
 * fallback chain supplies the display name, and the alternative follows it.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.entity.ContactEntity
import com.brivirix.hd3.domain.manager.ContactNameSplitter
import com.brivirix.hd3.domain.model.contact.ContactField
import com.brivirix.hd3.domain.model.virtual.Contact

/**
 * A contact's display names and sort keys from its name parts: "First Middle Last Suffix" and the
 * alternative "Last, First Middle" (the phonetic names sort when given); a contact without a name
 * is shown by its file-as name, its company or its first address.
 */
class ContactNameSplitterImpl : ContactNameSplitter {

    /**
     * Drops null and blank parts and trims the rest: " Ann", null, "Lee" and "" give "Ann Lee".
     */
    private fun join(vararg parts: String?) = parts.filter { !it.isNullOrBlank() }.joinToString(" ") { it!!.trim() }

    private fun display(name: ContactField.StructureName) = join(name.firstName, name.middleName, name.lastName, name.suffix)

    private fun alternative(name: ContactField.StructureName): String {
        val given = join(name.firstName, name.middleName)
        // A last name "Lee" with given name "Ann" gives "Lee, Ann". With no given names the result
        // is just "Lee", and with no last name it is just the given names.
        return if (name.lastName.isNullOrBlank()) given else listOf(name.lastName!!.trim(), given).filter { it.isNotEmpty() }.joinToString(", ")
    }

    /**
     * Phonetic parts in natural order, or the display name when there are none.
     */
    private fun sortKey(name: ContactField.StructureName, fallback: String) =
        join(name.yomiFirstName, name.yomiMiddleName, name.yomiLastName).ifEmpty { fallback }

    /**
     * Phonetic parts with the last name first, or the alternative name when there are none.
     */
    private fun sortAltKey(name: ContactField.StructureName, fallback: String) =
        join(name.yomiLastName, name.yomiFirstName, name.yomiMiddleName).ifEmpty { fallback }

    /**
     * The first non-blank of the file-as name, the company, and then the first email with a
     * display name or address; null when none of them exists.
     */
    private fun fallback(fileAs: String?, organization: ContactField.Organization, emails: List<ContactField.EmailAddress>) =
        fileAs?.takeIf { it.isNotBlank() } ?: organization.company?.takeIf { it.isNotBlank() }
            ?: emails.firstNotNullOfOrNull { it.displayName?.takeIf(String::isNotBlank) ?: it.emailAddress?.takeIf(String::isNotBlank) }

    /** The display name, its alternative and their sort keys; null where empty. */
    private fun names(name: ContactField.StructureName, fileAs: String?, organization: ContactField.Organization,
                      emails: List<ContactField.EmailAddress>): List<String?> {
        // Only a completely empty name falls back, so a contact with just a suffix still shows the
        // suffix.
        val shown = display(name).ifEmpty { fallback(fileAs, organization, emails).orEmpty() }
        val alt = alternative(name).ifEmpty { shown }
        // Empty strings become null, so a contact with nothing at all gets null in all four
        // fields.
        return listOf(shown, alt, sortKey(name, shown), sortAltKey(name, alt)).map { it.ifEmpty { null } }
    }

    override fun setDisplayNameAndSortKey(entity: ContactEntity) {
        // Destructured in the order display name, alternative, key, alternative key.
        val (shown, alt, key, altKey) = names(entity.name, entity.fileAs, entity.organization, entity.emails)
        entity.displayName = shown
        entity.displayNameAlt = alt
        entity.sortKey = key
        entity.sortAltKey = altKey
    }

    override fun setDisplayNameAndSortKey(contact: Contact) {
        // A Contact has no file-as name, so its fallback starts at the company.
        val (shown, alt, key, altKey) = names(contact.name, null, contact.organization, contact.emailList)
        contact.displayName = shown
        contact.displayNameAlt = alt
        contact.sortKey = key
        contact.sortAltKey = altKey
    }

    /** The name the entity shows: its display name, else the one its name parts give. */
    override fun getDisplayName(entity: ContactEntity): String? =
        entity.displayName?.takeIf { it.isNotBlank() }
            ?: display(entity.name).ifEmpty { fallback(entity.fileAs, entity.organization, entity.emails) }
}
