/*
 * Kinds of contact source, with a check that tells local from remote.
 */
package com.brivirix.hd3.domain.entity

enum class ContactType {
    Unknown,
    InAppContact,
    SystemContact,
    ExternalDirectoryContact,
    ContactFromRecipient,
    CustomerContact,
    OrganizationUser;

    /**
     * Only CustomerContact and OrganizationUser count as not local; Unknown, for example, returns
     * true.
     */
    fun isLocalContacts(): Boolean {
        return this != CustomerContact && this != OrganizationUser
    }
}
