/*
 * Models the organisation chart from sync to display. A directory sync returns departments, users
 * and a sync key, and OrganizationSyncStatus names its outcome. Departments form a tree through
 * parentServerId and list their members by userId. For display, OrganizationUserBridge flattens
 * the tree into department and member rows, and each department carries its path of names,
 * expanded state and total member count. Smaller types carry a member's signature fields,
 * personnel number and presence.
 */
package com.rework.foundation.model.organizationchart

import kotlinx.serialization.Serializable

/** A member's place in one department. */
@Serializable
data class OrganizationDepartmentMember(
    val userId: String,
    val jobTitle: String? = null,
    val position: String? = null,
)

/** A department of the organisation chart. */
@Serializable
data class OrganizationDepartment(
    val serverId: String,
    val parentServerId: String?,
    val name: String,
    val description: String,
    val position: Int,
    val members: List<OrganizationDepartmentMember>,
)

/** A member of the organisation chart as the directory sends it; [accountKey] is the local account's. */
@Serializable
data class OrganizationUser(
    val userId: String,
    val displayName: String,
    val accountKey: Long = 0,
    val firstName: String?,
    val lastName: String?,
    val emails: List<OrgEmail>,
    val aliases: List<String>,
    val account: String,
    val tels: List<OrgPhone>,
    val mobiles: List<OrgPhone>,
    val code: String?,
    val jobPosition: String?,
    val photo: OrganizationPhoto?,
    val jobTitle: String?,
    val position: String?,
    val imAddress: List<OrgIms>,
    val relations: List<OrgRelation>,
    val addresses: List<OrgAddress>,
    val websites: List<OrgWebSite>,
    val notes: List<OrgNote>,
    val keywords: List<OrgKeyword>,
    val employee: OrganizationEmployee?,
    val metaData: OrganizationUserMeta?,
)

/** Marks where the last directory sync ended, so the next one fetches only changes. */
@Serializable
data class OrganizationChartSyncKey(val value: String)

/** A department as the chart shows it: with its path of names and whether it is expanded. */
data class OrganizationDepartmentWithMetaData(
    val department: OrganizationDepartment,
    val fullName: List<String>,
    val expanded: Boolean,
    val hasChildren: Boolean,
    val totalMemberCount: Int,
)

/** One row of the chart: a department, or a member under one. */
sealed interface OrganizationUserBridge {
    /**
     * A department row carries the computed display metadata, not just the raw department.
     */
    data class Department(val department: OrganizationDepartmentWithMetaData) : OrganizationUserBridge

    /**
     * A member row names the department it sits under, because a user can belong to several
     * departments and so appear in several rows.
     */
    data class Member(val user: OrganizationUser, val departmentServerId: String) : OrganizationUserBridge
}

/**
 * A user together with every department they belong to, as a list rather than a single one.
 */
data class OrganizationUserWithDepartment(
    val user: OrganizationUser,
    val departments: List<OrganizationDepartment>,
)

/** What a signature takes from the user's own chart entry. */
data class OrganizationForSignature(
    val displayName: String?,
    val jobTitle: String?,
    val department: String?,
    val company: String?,
)

/**
 * NotModified marks a sync that found nothing changed, kept apart from Success and Failed.
 */
enum class OrganizationSyncStatus {
    Success,
    Failed,
    NotModified
}

/** What one directory sync returned. */
data class OrganizationSyncResponse(
    val departments: List<OrganizationDepartment>,
    val users: List<OrganizationUser>,
    val unspecifiedMembers: List<String>,
    val syncKey: OrganizationChartSyncKey?,
)

/** A member's personnel number ("sabun"); [ignoreCache] asks for a fresh state. */
data class OrganizationUserSabunKey(val value: String, val ignoreCache: Boolean = false)

/** A member's presence state, [Empty] when the directory knows none. */
data class OrganizationUserState(val code: String, val state: String?, val message: String? = null) {
    companion object {
        /**
         * Empty has an empty code and a null state; comparing against it tells whether any state
         * is known.
         */
        val Empty = OrganizationUserState("", null)
    }
}

/** A member's profile picture, URL-safe Base64. */
data class OrganizationProfile(val data: String)
