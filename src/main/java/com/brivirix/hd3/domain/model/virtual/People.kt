/*
 * Holds one contact or chat member as a mutable data class, with read-only views derived from its
 * emails. The init block ranks sortKey, sortKeyAlt and the organization's company by their first
 * character into priority, priorityAlt and priorityCompany. These ranks are computed once, at
 * construction, and are not refreshed when those fields change later. A secondary constructor
 * builds an organization user from a ChatMemberArg.
 */
package com.brivirix.hd3.domain.model.virtual

import com.brivirix.hd3.domain.entity.ContactType
import com.brivirix.hd3.domain.model.chat.ChatMemberArg
import com.brivirix.hd3.domain.model.contact.ContactField
import com.brivirix.hd3.domain.model.contact.PictureUrl
import com.rework.foundation.model.organizationchart.OrganizationEmployee

data class People(
    var id: Long = 0L,
    var orgId: Long = 0L,
    var lookupKey: String? = null,
    var categories: String? = null,
    var orgCategories: String? = null,
    var displayName: String? = null,
    var displayNameAlt: String? = null,
    var sortKey: String? = null,
    var sortKeyAlt: String? = null,
    var peopleFlags: Int = 0,
    var mailboxName: String? = null,
    var categoryJson: String? = null,
    var mailboxId: Long = 0L,
    var accountId: Long = 0L,
    var contactType: ContactType = ContactType.Unknown,
    // Categories.
    var categoryList: List<Category>? = null
    , var categoryCache: List<Category>? = null
    // Phones.
    , var phones: List<ContactField.PhoneNumber>? = null
    // Organization
    , var organization: ContactField.Organization? = null
    // Emails.
    , var emails: List<ContactField.EmailAddress>? = null
    // Organization Employee
    , var employee: OrganizationEmployee? = null
    , var addresses: List<ContactField.ContactAddress>? = null
    // Photo.
    , var pictureUrl: PictureUrl? = null
    , var separator: Int = 0
    , var position: Int = 0
    , var pictureSize: Long = 0L
    // Server Id.
    , var serverId: String? = null
    , var localDeleteOnUpdate: Boolean = false
    , var activeStatus: Boolean = false,
) {

    // Sort priority: 1 when the sort key starts with a letter, otherwise 100.
    // set default.
    var priority: Int = 1

    /**
     * First email address, or null when emails is null or empty.
     */
    val primaryEmail: String?
        get() = emails?.getOrNull(0)?.emailAddress

    /**
     * Always false, whatever email addresses are held.
     */
    val isGmail: Boolean
        get() = false

    /**
     * True when emails is null as well as when it is an empty list.
     */
    val isEmptyEmail: Boolean
        get() = emails?.isEmpty() ?: true

    /**
     * These are declared in the class body, outside the primary constructor, so the data class
     * equals, hashCode and toString ignore them, just as they ignore priority.
     */
    var priorityAlt: Int = 1
    var priorityCompany: Int = 1

    init {
        // Example: a sortKey of "Anna" gives 1, while "#1", "" or null gives 100. The alternate
        // key and the company below follow the same rule.
        val sortName = sortKey

        if (!sortName.isNullOrEmpty()) {
            priority = when {
                Character.isAlphabetic(sortName[0].code) -> 1
                else -> 100
            }
        } else {
            priority = 100
        }

        val sortNameAlt = sortKeyAlt
        if (!sortNameAlt.isNullOrEmpty()) {
            priorityAlt = when {
                Character.isAlphabetic(sortNameAlt[0].code) -> 1
                else -> 100
            }
        } else {
            priorityAlt = 100
        }

        val companyName = organization?.company
        if (!companyName.isNullOrEmpty()) {
            priorityCompany = when {
                Character.isAlphabetic(companyName[0].code) -> 1
                else -> 100
            }
        } else {
            priorityCompany = 100
        }
    }


    /**
     * this() runs the init block with null keys and no organization, so all three priorities are
     * already 100 before these assignments happen.
     */
    constructor(memberArg: ChatMemberArg) : this() {
        id = memberArg.id
        displayName = memberArg.displayName
        displayNameAlt = memberArg.displayName
        pictureUrl = memberArg.photoUrl
        accountId = memberArg.accountKey
        phones = memberArg.phones
        emails = memberArg.emails
        // Only the department and job title come from the member; the other arguments are fixed
        // values.
        organization = ContactField.Organization(-1L, "", "", memberArg.department, memberArg.jobTitle, "")
        contactType = ContactType.OrganizationUser
        employee = memberArg.employee
        addresses = memberArg.address
        activeStatus = true
    }

}
