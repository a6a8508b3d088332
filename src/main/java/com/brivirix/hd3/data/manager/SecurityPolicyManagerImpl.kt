/*
 * Keeps each account's security policy in the policy repository and removes accounts for wipes or
 * missing compliance. Every change except clearAccountPolicy goes through
 * setAccountPolicy(accountId, ...), which stores the policy and then prunes expiring policies.
 * Removing an account always runs the compliance wipe of its data before the account repository
 * drops it.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.PolicyEntity
import com.brivirix.hd3.domain.manager.SecurityPolicyManager
import com.brivirix.hd3.domain.model.MailboxKind
import com.brivirix.hd3.domain.restriction.AppConfig

/**
 * The accounts' security policies (from the server or the app configuration), kept through the
 * policy repository, and the remote wipes they may order.
 */
class SecurityPolicyManagerImpl(private val context: Context, private val factory: DomainFactory) : SecurityPolicyManager {
    /**
     * These are getters, so every use reads the factory's current repository rather than one
     * captured at construction.
     */
    private val policies get() = factory.policyRepository
    private val accounts get() = factory.accountRepository

    override fun clearAccountPolicy(account: AccountEntity) {
        // A key of 0 or less means there is no policy row to delete; the account is updated with
        // null and 0 either way.
        if (account.policyKey > 0) policies.deletePolicyById(account.policyKey)
        accounts.updateSecurityPolicy(null, account.id, 0)
    }

    /** Stores the configuration's passcode policy as the account's; false when it sets none. */
    override fun setAccountPasscodePolicy(account: AccountEntity, appConfig: AppConfig): Boolean {
        if (appConfig.passwordEnable == AppConfig.PASSCODE_UNKNOWN) return false
        // Reusing the account's policy keeps its other settings, so only the passcode part is
        // replaced from the configuration.
        val policy = account.policy ?: policies.createEmptyPolicy()
        policy.setPasscodePolicy(appConfig)
        setAccountPolicy(account, policy, account.securitySyncKey)
        return true
    }

    override fun setAccountPolicy(account: AccountEntity, policy: PolicyEntity?, securityKey: String?) =
        setAccountPolicy(account.id, policy, securityKey)

    override fun setAccountPolicy(accountId: Long, policy: PolicyEntity?, securityKey: String?) {
        // A null policy is stored as the repository's no-policy entry. The prune runs afterwards,
        // so a policy just replaced here is deleted once no account holds its key.
        policies.setAccountPolicy(context, accountId, policy ?: policies.createNoPolicy(), securityKey)
        reducePolicies()
    }

    override fun remoteWipe() = policies.remoteWipe(context)

    override fun accountOnlyRemoteWipe(accountId: Long) = policies.accountOnlyRemoteWipe(context, accountId)

    override fun isActive(policy: PolicyEntity): Boolean = policies.isActive(context, policy)

    /** Drops the stored password-expiring policies that no account holds any longer. */
    override fun reducePolicies() {
        // For example, accounts holding keys 3 and 0, with expiring policies 3 and 5, leave policy
        // 5 deleted.
        val held = accounts.accounts.mapTo(HashSet()) { it.policyKey }
        policies.findPasswordExpirePolicyKeys().filter { it !in held }.forEach { policies.deletePolicyById(it) }
    }

    override fun setAccountHoldFlag(account: AccountEntity, hold: Boolean) =
        accounts.updateSecurityHold(account.id, if (hold) 1 else 0, !hold)

    /** Wipes the account's compliance-held data, then removes it. */
    override fun removeAccount(accountId: Long, reason: String?) {
        // An unknown id does nothing.
        val account = accounts.getAccount(accountId) ?: return
        val kinds = intArrayOf(MailboxKind.KIND_EMAIL, MailboxKind.KIND_CALENDAR, MailboxKind.KIND_CONTACTS, MailboxKind.KIND_TASKS, MailboxKind.KIND_NOTES)
        // All five data kinds are wiped. A null reason reaches the wipe as null but reaches the
        // removal as an empty string.
        factory.wipeDataRepository.complianceWipe(accountId, account.emailAddress.orEmpty(), context.packageName, kinds, reason)
        accounts.removeAccount(account, reason ?: "")
    }

    override fun remoteWipeLocal(reason: String?) {
        accounts.accounts.forEach { removeAccount(it.id, reason) }
        remoteWipe()
    }

    /** Removes the accounts that have no compliance while the app configuration requires one; true when any was. */
    override fun deleteNoComplianceAccounts(reason: String?): Boolean {
        // A missing configuration, or one without restrictions, removes nothing and returns false.
        if (factory.appConfigManager.requestAppConfig()?.hasRestriction() != true) return false
        // The list is built before any removal, so removing accounts does not change which ones
        // are checked.
        val without = accounts.accounts.filter { factory.complianceRepository.restoreCompliance(it) == null }
        without.forEach { removeAccount(it.id, reason) }
        return without.isNotEmpty()
    }

    /** Gives each guest (not master) account the guest compliance's passcode policy. */
    override fun resetPolicyForGuestAccounts() {
        for (id in accounts.guestAccountIds) {
            val account = accounts.getAccount(id) ?: continue
            val policy = account.policy ?: policies.createEmptyPolicy()
            // The old passcode rules are cleared first, so only the global compliance sets them.
            // Each account is stored separately, so the prune runs once per guest.
            policy.clearPasscodePolicy()
            policies.setupCompliancePolicy(policy, factory.complianceRepository.restoreGlobalCompliance())
            setAccountPolicy(account, policy, account.securitySyncKey)
        }
    }
}
