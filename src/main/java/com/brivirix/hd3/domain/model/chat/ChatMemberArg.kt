/*
 * Holds the data needed to describe a chat member: display name, emails, photo, account key and
 * find status, plus optional contact and organization details. It implements the platform
 * Parcelable interface.
 */
package com.brivirix.hd3.domain.model.chat

import com.brivirix.hd3.domain.model.contact.ContactField
import com.brivirix.hd3.domain.model.contact.PictureUrl
import com.rework.foundation.model.organizationchart.OrganizationEmployee
import com.rework.foundation.platform.Parcelable

/**
 * The id defaults to -1 when omitted. Only displayName, emails, photoUrl, accountKey and status
 * must be supplied.
 */
data class ChatMemberArg(
    val id: Long = -1,
    val displayName: String,
    val emails: List<ContactField.EmailAddress>,
    val photoUrl: PictureUrl?,
    val accountKey: Long,
    val status: ChatFindMemberStatus?,
    val department: String? = null,
    val jobTitle: String? = null,
    val phones: List<ContactField.PhoneNumber>? = null,
    val photoKey: String? = null,
    val name: ContactField.StructureName? = null,
    val employee: OrganizationEmployee? = null,
    val sabun: String? = null,
    val address: List<ContactField.ContactAddress> = emptyList(),
) : Parcelable
