package com.brivirix.hd3.domain.restriction

import androidx.fragment.app.FragmentActivity

import com.brivirix.hd3.domain.accountsetup.LandingHandler
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.model.GalResult
import com.brivirix.hd3.domain.oauth.NFALType

/**
 * Contract for turning app restrictions into account setup: building auto-config flows, creating
 * or updating accounts, setting up other accounts with an NFAL type, and creating landing
 * handlers. It also starts the service, broadcasts restrictions, reacts to restriction changes,
 * refreshes configuration with a completion callback, and searches corporate contacts under a
 * compliance policy.
 */
interface AppRestrictionManager {
    fun createAutoConfig(
        appConfig: AppConfig,
        callback: AutoConfig.Callback,
        activity: FragmentActivity
    ): AutoConfig

    fun updateAccount(account: AccountEntity)

    fun createAccount(appConfig: AppConfig): AccountEntity
    fun setupOtherAccount(appConfig: AppConfig, account: AccountEntity, hostAuth: HostAuthEntity, nfalType: NFALType)

    fun initialize()
    fun broadcastRestriction()

    fun startService()

    @Deprecated("더 이상 지원하지 않음")
    fun activateLicenceIfNeed(appConfig: AppConfig, emailAddress: String?)
    fun onPollingRestrictionChanged()
    fun onRestrictionChanged()

    fun toLogString(): String?

    fun refreshAppConfig(completeFunc: () -> Unit)

    /**
     * Returns gal data for the filter within the given account, or null.
     */
    fun searchCorporateContactLookupFromContacts(
        compliance: NxCompliance,
        filter: String,
        accountId: Long
    ): GalResult.GalData?

    fun createLandingHandler(): LandingHandler
}
