/*
 * Declares one contract for a service layer reached through account entities, email addresses and
 * workspace ids. It hands out repositories, endpoint strings and factories for many feature
 * managers, and handles token registration, payment, OTP login and inbox classification. The types
 * link the calls into chains: verifyOTP is the only member here that returns the
 * NFALRequestVerifier that changeWorkspace needs, and getGraphToken needs an NFALToken such as
 * findNFALToken returns. provisioning yields the NFALWorkspaceProvision type that
 * onUpdateWorkspaceProvision accepts, though it also takes null.
 */
package com.brivirix.hd3.domain.manager

import android.net.Uri
import com.brivirix.hd3.domain.browse.BaseBrowseRepository
import com.brivirix.hd3.domain.chat.ChatAppManager
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.exception.NFALException
import com.brivirix.hd3.domain.exception.PaymentException
import com.brivirix.hd3.domain.model.UpdateDevice
import com.brivirix.hd3.domain.model.UpdateDeviceResult
import com.brivirix.hd3.domain.model.WebPathType
import com.brivirix.hd3.domain.model.contact.CustomerContactNavigationId
import com.brivirix.hd3.domain.model.focused.InboxClassify
import com.brivirix.hd3.domain.model.nfal.NFALAutoDetectedServer
import com.brivirix.hd3.domain.model.nfal.NFALOTPExpiresIn
import com.brivirix.hd3.domain.model.nfal.NFALRequestVerifier
import com.brivirix.hd3.domain.model.nfal.NFALToken
import com.brivirix.hd3.domain.model.nfal.NFALTokenResult
import com.brivirix.hd3.domain.model.nfal.NFALUser
import com.brivirix.hd3.domain.model.nfal.NFALWorkspaceProvision
import com.brivirix.hd3.domain.model.payment.CheckPaymentResult
import com.brivirix.hd3.domain.model.payment.GooglePurchases
import com.brivirix.hd3.domain.model.payment.SubscribeInfo
import com.brivirix.hd3.domain.model.payment.WorkspaceData
import com.brivirix.hd3.domain.model.thirdparty.ThirdPartyApp
import com.brivirix.hd3.domain.model.thirdparty.ThirdPartyToken
import com.brivirix.hd3.domain.oauth.AuthenticationResult
import com.brivirix.hd3.domain.oauth.IOAuthRefreshTokenRequester
import com.brivirix.hd3.domain.oauth.NFALType
import com.brivirix.hd3.domain.oauth.TokenData
import com.brivirix.hd3.domain.oauth.schema.NFALPackedString
import com.brivirix.hd3.domain.oauth.updater.ITokenUpdater
import com.brivirix.hd3.domain.repository.CustomerContactRepository
import com.brivirix.hd3.domain.repository.WorkspaceRepository
import com.rework.foundation.model.companylogo.CompanyLogoConfig
import com.rework.foundation.service.ai.manager.AiManager
import com.rework.foundation.service.companylog.manager.CompanyLogoManager
import com.rework.foundation.service.mailbox.manager.RendaVanApiManager
import com.rework.foundation.service.mailstorage.manager.MailStorageManager
import com.rework.foundation.service.migration.manager.EmailMigrationManager
import com.rework.foundation.service.organizationchart.manager.OrganizationChartManager
import com.rework.foundation.service.pubcontact.manager.CustomerContactManager
import com.rework.foundation.service.usersettings.manager.UserSettingsManager
import com.rework.foundation.service.vault.manager.OfficeVaultManager

interface NFALManager {

    fun isActive(): Boolean

    fun getWorkspaceRepository(): WorkspaceRepository

    fun getDeviceActivateManager(): DeviceActivateManager

    fun getChatApiManager(): ChatAppManager

    fun getCustomerContactBrowserRepository(): CustomerContactRepository

    fun getCustomerContactFavoriteBrowserRepository(): CustomerContactRepository

    fun getCustomerContactSearchRepository(): CustomerContactRepository

    fun getCustomerContactLabelRepository(): CustomerContactRepository

    fun getCustomerContactTrashRepository(): CustomerContactRepository

    fun getDefaultNfalUrl(): String

    fun getEndpointUrl(): Uri

    fun getEndpointStr(): String

    fun graphQLEndpoint(): String

    fun isConnectDev(): Boolean

    @Throws(NFALException::class)
    fun updatePurchasesInfo(purchases: GooglePurchases): SubscribeInfo

    @Throws(NFALException::class)
    fun getWorkspaceList(email: String): WorkspaceData

    /**
     * Only this, cloudLanding and clearCustomerContacts suspend, so they must be called from a
     * coroutine; the other network-style calls here are plain blocking functions.
     */
    @Throws(NFALException::class)
    suspend fun getMobileLogin(type: WebPathType): String?

    @Throws(NFALException::class)
    suspend fun cloudLanding(serverName: String, redirectType: String?): String?

    @Throws(NFALException::class)
    fun updateOboToken(account: AccountEntity): Boolean

    /**
     * Every argument is nullable, so a caller may ask for a landing URL without an email, redirect
     * type or schema, and must handle a null result.
     */
    @Throws(NFALException::class)
    fun getLandingUrl(type: NFALType, email: String?, redirectType: String?, schema: String?): String?

    @Throws(NFALException::class)
    fun registerNFAL(account: AccountEntity): NFALTokenResult

    /**
     * Takes ids and a HostAuthEntity rather than a full AccountEntity, and unlike registerNFAL its
     * result is nullable, so callers must handle null.
     */
    @Throws(NFALException::class)
    fun registerNFALIfNeed(accountId: Long, ewsUrl: String?, hostAuth: HostAuthEntity): NFALTokenResult?

    fun findNFALToken(account: AccountEntity): NFALToken

    /**
     * Null-returning twin of findNFALToken; use it where an account may have no token, since
     * findNFALToken's return type does not allow null.
     */
    fun findNFALTokenOrNull(accountEntity: AccountEntity): NFALToken?

    fun unregister(account: AccountEntity)

    /**
     * folderList is nullable, so a caller may update the device's active flag without sending any
     * folder list.
     */
    fun updateAccountDevice(account: AccountEntity, active: Boolean, folderList: List<String>?): Boolean

    @Throws(NFALException::class)
    fun updateAccount(account: AccountEntity, ewsUrl: String, useTrustAll: Boolean)

    /**
     * The only member that declares PaymentException rather than NFALException, so callers that
     * catch only NFALException will not handle its failures.
     */
    @Throws(PaymentException::class)
    fun checkPayment(account: AccountEntity): CheckPaymentResult?

    @Throws(NFALException::class)
    fun sendOTP(email: String): NFALOTPExpiresIn

    /**
     * Needs the same email that sendOTP was given; the returned verifier is the third argument of
     * changeWorkspace.
     */
    @Throws(NFALException::class)
    fun verifyOTP(email: String, otp: String): NFALRequestVerifier

    /**
     * The verifier from verifyOTP gates this call, so send and verify an OTP for this email first.
     */
    @Throws(NFALException::class)
    fun changeWorkspace(email: String, workspaceId: Int, verifier: NFALRequestVerifier): Boolean

    /**
     * The three strings are not named in the type, so callers depend on their position; keep any
     * change here in step with every reader of first, second and third.
     */
    @Throws(NFALException::class)
    fun workspaceInfo(account: AccountEntity, workspaceId: Int): Triple<String, String, String>

    /**
     * Returns Unit, so the only outcome a caller can observe is whether it returns normally or
     * throws.
     */
    @Throws(NFALException::class)
    fun checkExpired(account: AccountEntity): Unit

    @Throws(NFALException::class)
    fun userInfo(initSync: Boolean): NFALUser?

    fun updateUserInfo(displayName: String?, avatarData: ByteArray?): Boolean

    /**
     * Takes senders as a Set, so duplicates are merged before the call; the result maps a String
     * to its InboxClassify, and changeInboxClassify sends one such value back.
     */
    @Throws(NFALException::class)
    fun inboxClassify(account: AccountEntity, sender: Set<String>): Map<String, InboxClassify>

    fun changeInboxClassify(account: AccountEntity, change: InboxClassify): Boolean

    @Throws(NFALException::class)
    fun provisioning(account: AccountEntity): NFALWorkspaceProvision

    @Throws(NFALException::class)
    fun validAccountForClassify(account: AccountEntity): Boolean

    @Throws(NFALException::class)
    fun thirdPartyToken(account: AccountEntity, appType: ThirdPartyApp): ThirdPartyToken

    /**
     * Nullable result: an email for which no server is found must be handled by the caller.
     */
    fun autoDetect(email: String): NFALAutoDetectedServer?

    fun getGraphToken(nfalValueStr: String, nfalToken: NFALToken): AuthenticationResult

    /**
     * Returns the IOAuthRefreshTokenRequester contract that other OAuth code can take in place of
     * calling this manager directly.
     */
    fun createRefreshTokenAuthenticator(): IOAuthRefreshTokenRequester

    fun updateDevice(account: AccountEntity, device: UpdateDevice): UpdateDeviceResult

    fun createTokenUpdater(
        authObj: NFALPackedString,
        emailAddress: String?,
        hostAuthId: Long,
        accountId: Long,
        tokenType: TokenData?,
        force: Boolean
    ): ITokenUpdater

    /**
     * The create* members below each return a feature manager; only createCompanyLogoManager and
     * createRendaVanApiManager take arguments, and the latter accepts a null account.
     */
    fun createCustomerContactManager(): CustomerContactManager

    fun createOrganizationChartManager(): OrganizationChartManager

    fun createCompanyLogoManager(config: CompanyLogoConfig): CompanyLogoManager

    fun createEmailMigrationManager(): EmailMigrationManager

    fun createRendaVanApiManager(account: AccountEntity?): RendaVanApiManager

    fun createAiManager(): AiManager

    fun createMailStorageManager(): MailStorageManager

    fun createUserSettingsManager(): UserSettingsManager

    fun createVaultManager(): OfficeVaultManager

    /**
     * Suspends, so clearing customer contacts must run in a coroutine.
     */
    suspend fun clearCustomerContacts()


    /**
     * Overloaded with the next member; Kotlin picks one by the argument's static type, an Int
     * mailbox type or a CustomerContactNavigationId.
     */
    fun findBrowser(mailboxType: Int): BaseBrowseRepository

    fun findBrowser(navigationId: CustomerContactNavigationId): BaseBrowseRepository

    /**
     * Nullable result on success; failure is declared through NFALException.
     */
    @Throws(NFALException::class)
    fun darkWebLogin(account: AccountEntity): String?

    fun onUpdateWorkspaceProvision(provision: NFALWorkspaceProvision?)
}
