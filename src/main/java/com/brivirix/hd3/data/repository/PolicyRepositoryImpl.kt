/*
 * Stores the policies that servers send, one per account (linked through the account's policyKey),
 * and checks the app against them. isActive compares a policy with the passcode and encryption
 * settings in PolicyPreference. computeAggregatePolicy merges every stored policy into the
 * strictest one. setAccountPolicy replaces an account's policy in three steps: it deletes the old
 * row, inserts the new one and saves the account with the new key. The remote wipes remove
 * accounts through the AccountRepository that DomainFactory hands out.
 */
package com.brivirix.hd3.data.repository

import android.app.admin.DevicePolicyManager
import android.content.Context
import app.rendavan.desktop.RendaVanDb
import app.rendavan.desktop.schema.PolicyQueries
import com.brivirix.hd3.data.manager.PasswordManagerImpl
import com.brivirix.hd3.data.model.PolicyProxy
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.PolicyEntity
import com.brivirix.hd3.domain.model.ProvisionPolicy
import com.brivirix.hd3.domain.platform.cypher.IPasswordManager
import com.brivirix.hd3.domain.preference.PolicyPreference
import com.brivirix.hd3.domain.repository.PolicyRepository
import com.brivirix.hd3.domain.restriction.NxGlobalCompliance

/**
 * The security policies servers set on their accounts, in the Policy table, and what the app
 * enforces of them: the app lock's passcode and storage encryption, kept in the policy
 * preferences.
 */
class PolicyRepositoryImpl(
    private val context: Context,
    private val database: RendaVanDb,
    private val factory: DomainFactory
) : PolicyRepository {

    private val queries: PolicyQueries get() = database.policyQueries

    /**
     * The !! makes any access throw when the system service is not available.
     */
    private val devicePolicyManager: DevicePolicyManager get() = context.getSystemService(DevicePolicyManager::class.java)!!

    /**
     * Created on first use and then kept, so passwordManager shares this same preference object.
     */
    override val policyPreference: PolicyPreference by lazy { PolicyPreference.create(context) }

    override val passwordManager: IPasswordManager by lazy { PasswordManagerImpl(policyPreference) }

    override val storageEncryptionStatus: Int get() = devicePolicyManager.storageEncryptionStatus

    /** The app is no device administrator, so it enforces the policies inside itself. */
    override val sandboxMode: Boolean
        get() = devicePolicyManager.activeAdmins.orEmpty().none { it.packageName == context.packageName }

    /** Whether the app meets the policy: its passcode is set, long enough, and storage is encrypted when asked. */
    override fun isActive(context: Context, policy: PolicyEntity): Boolean {
        // Suppose the policy asks for a passcode of at least 6 characters. A stored length of 4
        // fails the check, and so does a passcode that is switched off or empty, whatever its
        // length.
        val passcodeMet = !policy.hasPasscode() ||
            (policyPreference.passwordUse && !passwordManager.isEmptyPassword && policyPreference.devicePolicy.len >= policy.passwordMinLength)
        val encryptionMet = !policy.requireEncryption || policyPreference.devicePolicy.encryptStorage
        return passcodeMet && encryptionMet
    }

    override fun createEmptyPolicy(): PolicyEntity = PolicyProxy()

    /**
     * Every policy built here is normalized before it is handed out, except the bare empty one
     * above.
     */
    override fun createEmptyPolicy(temp: ProvisionPolicy): PolicyEntity = PolicyProxy.from(temp).also { it.normalize() }

    /** A policy that asks for nothing. */
    override fun createNoPolicy(): PolicyEntity = PolicyProxy().also { it.normalize() }

    /**
     * A policyKey of zero or less means the account has no policy, so the result is null without a
     * query.
     */
    override suspend fun findPolicyByAccountId(accountId: Long): PolicyEntity? =
        factory.accountRepository.getAccount(accountId)?.policyKey?.takeIf { it > 0L }?.let { restorePolicyWithId(it) }

    /** The global compliance's passcode rules go into the policy; true when it then asks for a passcode. */
    override fun setupCompliancePolicy(policy: PolicyEntity, compliance: NxGlobalCompliance): Boolean {
        policy.setPasscodePolicy(compliance)
        return policy.hasPasscode()
    }

    /** Writes the policy, a new one or over the stored one, and returns its id. */
    override fun insert(policy: PolicyEntity): Long = database.transactionWithResult {
        // The cast means any PolicyEntity that is not a PolicyProxy throws a ClassCastException
        // here.
        queries.save((policy as PolicyProxy).toRow())
        // Only a policy not yet saved takes the id of the row just inserted. Reading that id
        // inside the same transaction ties it to this insert.
        if (!policy.isSaved) policy.id = queries.selectLastInsertedRowId().executeAsOne()
        policy.id
    }

    /** The strictest of the stored policies: each rule at its strictest; null when none is stored. */
    override fun computeAggregatePolicy(): PolicyEntity? {
        // With no stored policy there is nothing to merge, so the method returns null at once.
        val policies = queries.selectAll().executeAsList().map { PolicyProxy.from(it) }.ifEmpty { return null }
        return PolicyProxy().also { all ->
            all.passwordMode = policies.maxOf { it.passwordMode }
            all.passwordMinLength = policies.maxOf { it.passwordMinLength }
            all.passwordComplexChars = policies.maxOf { it.passwordComplexChars }
            all.passwordHistory = policies.maxOf { it.passwordHistory }
            // Values of zero or less are left out before the smallest is taken. For example, 10, 0
            // and 5 give 5, and all zeros give 0.
            all.passwordMaxFails = policies.map { it.passwordMaxFails }.filter { it > 0 }.minOrNull() ?: 0
            all.passwordExpirationDays = policies.map { it.passwordExpirationDays }.filter { it > 0 }.minOrNull() ?: 0
            all.maxScreenLockTime = policies.map { it.maxScreenLockTime }.filter { it > 0 }.minOrNull() ?: 0
            // A requirement or ban set by any one policy holds for the whole merged policy.
            all.requireRemoteWipe = policies.any { it.requireRemoteWipe }
            all.requireEncryption = policies.any { it.requireEncryption }
            all.requireEncryptionExternal = policies.any { it.requireEncryptionExternal }
            all.dontAllowCamera = policies.any { it.dontAllowCamera }
            all.dontAllowAttachments = policies.any { it.dontAllowAttachments }
            all.alphanumericDevicePasswordRequired = policies.any { it.alphanumericDevicePasswordRequired }
            all.normalize()
        }
    }

    /**
     * Returns the ids of the policies whose passwords expire after a set number of days.
     */
    override fun findPasswordExpirePolicyKeys(): List<Long> =
        queries.selectAll().executeAsList().filter { it.passwordExpirationDays > 0L }.map { it._id }

    override fun deletePolicyById(policyKey: Long) {
        queries.deleteById(policyKey)
    }

    override suspend fun clearData() {
        queries.deleteAll()
    }

    override fun restorePolicyWithId(policyKey: Long): PolicyEntity? =
        queries.selectById(policyKey).executeAsOneOrNull()?.let { PolicyProxy.from(it) }

    override fun restorePolicyWithIdProxy(policyKey: Long): PolicyEntity = restorePolicyWithId(policyKey) ?: createEmptyPolicy()

    /** A remote wipe removes every account with its data, and the policies. */
    override fun remoteWipe(context: Context) {
        val accounts = factory.accountRepository
        // The accounts are removed first, each one with the reason passed to removeAccount. Every
        // policy row is deleted after that.
        accounts.getAccounts().forEach { accounts.removeAccount(it, "remote wipe") }
        queries.deleteAll()
    }

    override fun accountOnlyRemoteWipe(context: Context, accountId: Long) {
        val accounts = factory.accountRepository
        // Only this account is removed. The policy rows stay, and so do the other accounts.
        accounts.getAccount(accountId)?.let { accounts.removeAccount(it, "account only remote wipe") }
    }

    /**
     * Stores the policy as the account's, with the server's security key; the policy it had before
     * is dropped.
     */
    override fun setAccountPolicy(context: Context, accountId: Long, policy: PolicyEntity, securityKey: String?) {
        val accounts = factory.accountRepository
        // For an unknown account, nothing is written, not even the policy.
        val account = accounts.getAccount(accountId) ?: return
        val oldKey = account.policyKey
        // The old policy is deleted only when it has a different id. Saving the account's own
        // policy again updates that row instead of deleting it.
        if (oldKey > 0L && oldKey != policy.id) deletePolicyById(oldKey)
        // insert gives the policy its id, which then becomes the account's policyKey.
        val key = insert(policy)
        account.policyKey = key
        account.securitySyncKey = securityKey
        accounts.save(account)
    }
}
