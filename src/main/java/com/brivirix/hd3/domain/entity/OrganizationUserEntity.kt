/*
 * Mutable record of an organization chart user, holding contact fields, organization lists such as
 * phones, addresses and notes, and optional employee data and metadata. Its one default method,
 * match, answers a search query. It checks email addresses through the contact field match helper
 * first, then the display name and job position without regard to case, and returns true at the
 * first hit.
 */
package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.model.contact.ContactField
import com.brivirix.hd3.domain.model.contact.match
import com.rework.foundation.model.organizationchart.OrgAddress
import com.rework.foundation.model.organizationchart.OrgIms
import com.rework.foundation.model.organizationchart.OrgKeyword
import com.rework.foundation.model.organizationchart.OrgNote
import com.rework.foundation.model.organizationchart.OrgPhone
import com.rework.foundation.model.organizationchart.OrgRelation
import com.rework.foundation.model.organizationchart.OrgWebSite
import com.rework.foundation.model.organizationchart.OrganizationEmployee
import com.rework.foundation.model.organizationchart.OrganizationPhoto
import com.rework.foundation.model.organizationchart.OrganizationUserMeta

interface OrganizationUserEntity {
  var rawId: Long
  var accountKey: Long
  var userId: String
  var emails: List<ContactField.EmailAddress>
  var name: ContactField.StructureName
  var displayName: String
  var aliases: List<String>
  var imAddress: List<OrgIms>
  var relations: List<OrgRelation>
  var addresses: List<OrgAddress>
  var code: String?
  var photo: OrganizationPhoto?
  var account: String
  var jobPosition: String?
  var tels: List<OrgPhone>
  var mobiles: List<OrgPhone>
  var notes: List<OrgNote>
  var websites: List<OrgWebSite>
  var keywords: List<OrgKeyword>
  var employee: OrganizationEmployee?
  var metaData: OrganizationUserMeta?
  var rawEmails: String?

  fun match(query: String): Boolean {
    // Empty or whitespace-only queries return false. Without this check an empty query would match
    // every user, because every display name contains the empty string.
    if (query.isBlank()) {
      return false
    }

    if (emails.match(query) || displayName.contains(query, true)) {
      return true
    }

    // A null job position compares as null == true, which is false, so it counts as no match
    // rather than failing.
    if (jobPosition?.contains(query, true) == true) {
      return true
    }

    return false
  }
}
