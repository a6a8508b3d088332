/*
 * Declares account security actions: setting and clearing passcode and general policies, holding
 * accounts, wiping all data or one account, removing accounts with an optional reason, and
 * resetting guest account policies. isActive tests a single PolicyEntity.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.PolicyEntity
import com.brivirix.hd3.domain.restriction.AppConfig

interface SecurityPolicyManager {
    fun clearAccountPolicy(account: AccountEntity)

    fun setAccountPasscodePolicy(account: AccountEntity, appConfig: AppConfig): Boolean
    /**
     * The overload below takes the account id instead of the entity; in both, policy and
     * securityKey may be null.
     */
    fun setAccountPolicy(account: AccountEntity, policy: PolicyEntity?, securityKey: String?)

    fun setAccountPolicy(accountId: Long, policy: PolicyEntity?, securityKey: String?)

    fun remoteWipe()

    fun accountOnlyRemoteWipe(accountId: Long)

    fun isActive(policy: PolicyEntity): Boolean

    fun reducePolicies()

    fun setAccountHoldFlag(account: AccountEntity, hold: Boolean)

    fun removeAccount(accountId: Long, reason: String?)

    fun remoteWipeLocal(reason: String?)

    fun deleteNoComplianceAccounts(reason: String?): Boolean

    fun resetPolicyForGuestAccounts()
}
