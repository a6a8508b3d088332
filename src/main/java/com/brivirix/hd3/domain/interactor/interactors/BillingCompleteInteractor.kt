/*
 * Completes a store purchase on the server side. It first resolves a workspace id, records it as
 * the license manager's current one, then sends the purchase under that id and returns the
 * resulting subscription info. With an account, the workspace comes from registering that account;
 * without one, the current workspace id is reused. A missing id on either path throws
 * NFALException.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.exception.NFALErrorCode
import com.brivirix.hd3.domain.exception.NFALException
import com.brivirix.hd3.domain.model.payment.GooglePurchases
import com.brivirix.hd3.domain.model.payment.GooglePurchasesData
import com.brivirix.hd3.domain.model.payment.SubscribeInfo

class BillingCompleteInteractor(val domainFactory: DomainFactory) {
    private val accountRepository = domainFactory.accountRepository
    private val nfalManager = domainFactory.nFALManager
    private val licenseManager = domainFactory.licenseManager

    @Throws(NFALException::class)
    fun execute(
        account: AccountEntity?,
        purchase: GooglePurchasesData
    ) : SubscribeInfo {
        val workspaceId: Int
        if (account != null) {
            val hostAuth = accountRepository.getOrCreateHostAuthRecv(account)
            LogTimber.tag("BillingComplete")
                .i("${account.emailAddress} - registerNFAL")
            val tokenInfo = nfalManager.registerNFAL(account)
            val token = tokenInfo.toToken()
            // The token and its value are written to the host auth and account before the
            // workspace id check, so they stay set even when that check throws.
            hostAuth.nfalToken = token
            account.nfalValue = tokenInfo.value

            workspaceId = tokenInfo.workspaceId?.toInt() ?: throw NFALException(NFALErrorCode.ErrorNoWorkspaceId)
            LogTimber.tag("BillingComplete")
                .i("Registered workspaceId = $workspaceId")
        } else {
            workspaceId = licenseManager.currentWorkspaceId
                ?: throw NFALException(NFALErrorCode.ErrorNoWorkspaceId)
            LogTimber.tag("BillingComplete")
                .i("Current workspaceId = $workspaceId")
        }
        // This is set on both paths, so a registered workspace becomes the fallback for later
        // calls made without an account.
        licenseManager.currentWorkspaceId = workspaceId

        LogTimber.tag("BillingComplete")
            .i("updatePurchases [${purchase.orderId}]")
        return nfalManager.updatePurchasesInfo(GooglePurchases(workspaceId, purchase))
    }
}
