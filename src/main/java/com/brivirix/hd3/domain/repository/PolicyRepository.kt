/*
 * Contract for security policy storage and enforcement. It creates empty or no-policy entities,
 * then inserts, finds, restores and deletes policies by key or account. It also computes an
 * aggregate policy and performs either a full remote wipe or one limited to a single account. It
 * exposes the policy preference, the password manager, the storage encryption status and the
 * sandbox flag.
 */
package com.brivirix.hd3.domain.repository

import android.content.Context
import com.brivirix.hd3.domain.entity.PolicyEntity
import com.brivirix.hd3.domain.model.ProvisionPolicy
import com.brivirix.hd3.domain.platform.cypher.IPasswordManager
import com.brivirix.hd3.domain.preference.PolicyPreference
import com.brivirix.hd3.domain.restriction.NxGlobalCompliance

interface PolicyRepository {
    val policyPreference: PolicyPreference
    val passwordManager: IPasswordManager
    val storageEncryptionStatus: Int
    val sandboxMode: Boolean

    fun isActive(context: Context, policy: PolicyEntity): Boolean
    fun createEmptyPolicy(): PolicyEntity
    fun createEmptyPolicy(temp: ProvisionPolicy): PolicyEntity
    fun createNoPolicy(): PolicyEntity
    suspend fun findPolicyByAccountId(accountId: Long): PolicyEntity?
    fun setupCompliancePolicy(policy: PolicyEntity, compliance: NxGlobalCompliance): Boolean
    fun insert(policy: PolicyEntity): Long
    fun computeAggregatePolicy(): PolicyEntity?
    fun findPasswordExpirePolicyKeys(): List<Long>
    fun deletePolicyById(policyKey: Long)
    suspend fun clearData()
    /**
     * This may return null, while restorePolicyWithIdProxy always returns a PolicyEntity, so
     * choose between them by whether the caller can handle a missing policy.
     */
    fun restorePolicyWithId(policyKey: Long): PolicyEntity?
    fun restorePolicyWithIdProxy(policyKey: Long): PolicyEntity
    fun remoteWipe(context: Context)
    fun accountOnlyRemoteWipe(context: Context, accountId: Long)
    fun setAccountPolicy(
        context: Context,
        accountId: Long,
        policy: PolicyEntity,
        securityKey: String?,
    )
}
