/*
 * Declares the organization chart store contract: data enters through syncItems, organizationList
 * returns rows for a given OrganizationChartMode, and organizationChange publishes a reason for
 * each change. The Browse, BrowsePicker and blank Query modes keep only departments whose expanded
 * flag is set, while a non-blank Query keeps every department.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.OrganizationUserEntity
import com.rework.foundation.model.organizationchart.OrganizationChartSyncKey
import com.rework.foundation.model.organizationchart.OrganizationDepartment
import com.rework.foundation.model.organizationchart.OrganizationDepartmentWithMetaData
import com.rework.foundation.model.organizationchart.OrganizationForSignature
import com.rework.foundation.model.organizationchart.OrganizationUser
import com.rework.foundation.model.organizationchart.OrganizationUserBridge
import com.rework.foundation.model.organizationchart.OrganizationUserWithDepartment
import kotlinx.coroutines.flow.SharedFlow

interface OrganizationRepository {
    val organizationUserForSignature: OrganizationForSignature

    /**
     * Both mutable and nullable, so callers can replace the key and must allow for it being unset.
     */
    var organizationSyncKey: OrganizationChartSyncKey?

    val organizationChange: SharedFlow<OrganizationChangeReason>

    fun initialize()

    suspend fun syncItems(
        departments: List<OrganizationDepartment>,
        members: List<OrganizationUser>,
        unspecifiedMembers: List<String>,
    )

    /**
     * The result is nullable, so callers must handle null separately from an empty list.
     */
    suspend fun organizationList(
        query: OrganizationChartMode,
    ): List<OrganizationUserBridge>?

    suspend fun clearData()
    suspend fun toggle(department: OrganizationDepartmentWithMetaData)
    suspend fun expandAll()
    suspend fun collapseAll()

    fun getMember(email: String): OrganizationUserEntity?

    fun getOrganizationMember(email: String): OrganizationUserWithDepartment?

    /**
     * filter 로 조직도 멤버를 검색한다.
     * */
    fun searchMember(filter: String): List<OrganizationUserEntity>
}
