/*
 * Builds an OrganizationUser from a stored user entity and the department membership it is shown
 * under. Most fields are copied straight from the entity, but the job title and position come from
 * the membership. The same user can therefore produce different results for different departments.
 */
@file:JvmName("OrganizationUserEntityKt")

package com.brivirix.hd3.domain.entity

import com.rework.foundation.model.organizationchart.OrgEmail
import com.rework.foundation.model.organizationchart.OrganizationDepartmentMember
import com.rework.foundation.model.organizationchart.OrganizationUser

fun OrganizationUserEntity.createOrganizationUser(member: OrganizationDepartmentMember): OrganizationUser {
  // Each email becomes an OrgEmail whose address falls back to an empty string when null, whose
  // type comes from toType, and whose third argument is always false.
  return OrganizationUser(
    userId = userId,
    displayName = displayName,
    accountKey = accountKey,
    firstName = name.firstName,
    lastName = name.lastName,
    emails = emails.map { entry -> OrgEmail(entry.emailAddress ?: "", entry.toType(), false) },
    aliases = aliases,
    account = account,
    tels = tels,
    mobiles = mobiles,
    code = code,
    jobPosition = jobPosition,
    photo = photo,
    jobTitle = member.jobTitle,
    position = member.position,
    imAddress = imAddress,
    relations = relations,
    addresses = addresses,
    websites = websites,
    notes = notes,
    keywords = keywords,
    employee = employee,
    metaData = metaData
  )
}
