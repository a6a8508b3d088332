/*
 * Applies setup values to an account on the IO dispatcher and optionally stops if the account is
 * under security hold. It then commits the settings, updates the security hold record, creates or
 * fetches the account's engine to refresh its folder list, and reports user info to analytics.
 */
package com.brivirix.hd3.data.interactor.account

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.restriction.NxCompliance

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AccountSetupAutoVerifyOperation(val domainFactory: DomainFactory) {
    data class Param(
        val accountId: Long,
        val accountFlags: Int,
        val senderName: String?,
        val displayName: String?,
        val isCheckSecurityHold: Boolean,
        val compliance: NxCompliance?
    )

    private val accountRepository = domainFactory.accountRepository

    /**
     * Returns false only on the hold check, in which case the in-memory changes above are not
     * committed.
     */
    suspend operator fun invoke(param: Param): Boolean = withContext(Dispatchers.IO) {
        val account = accountRepository.getAccount(param.accountId)
        account.apply {
            flags = param.accountFlags
            senderName = param.senderName
            displayName = param.displayName
        }


        if (param.isCheckSecurityHold) {
            // Make sure the account isn't being security held.
            if (accountRepository.isSecurityHold(account.id)) {
                return@withContext false
            }
        }

        accountRepository.commitSettings(
            account,
            "",
            "",
            "")

        // 컴프러이언스 기본값은 비허용으로 한다.
        accountRepository.updateSecurityHold(
            account.id,
            account.flags,
            false
        )

        // The folder list refresh runs only after the settings commit.
        val engine = domainFactory.getOrCreateEngine(account)
        engine.updateFolderList(account.id)
        domainFactory.analyticsManager.reportUserInfo()

        true
    }
}
