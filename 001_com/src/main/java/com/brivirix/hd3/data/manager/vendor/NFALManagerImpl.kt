package com.brivirix.hd3.data.manager.vendor

import android.content.Context
import android.net.Uri
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.browse.BaseBrowseRepository
import com.brivirix.hd3.domain.chat.ChatAppManager
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.exception.NFALErrorCode
import com.brivirix.hd3.domain.exception.NFALException
import com.brivirix.hd3.domain.manager.DeviceActivateManager
import com.brivirix.hd3.domain.manager.NFALManager
import com.brivirix.hd3.domain.model.UpdateDevice
import com.brivirix.hd3.domain.model.UpdateDeviceResult
import com.brivirix.hd3.domain.model.WebPathType
import com.brivirix.hd3.domain.model.contact.CustomerContactNavigationId
import com.brivirix.hd3.domain.model.focused.InboxClassify
import com.brivirix.hd3.domain.model.nfal.NFALAutoDetectedServer
import com.brivirix.hd3.domain.model.nfal.NFALLoginInfo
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
import com.brivirix.nfm.ApiServer
import com.brivirix.nfm.NFMVendor
import com.brivirix.nfm.ServerUrl
import com.brivirix.nfm.rendaVanService
import com.brivirix.nfm.reworkService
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
import org.json.JSONObject
import java.io.IOException

/**
 * The NFAL platform's client and the factory of the vendor's other service clients. Its endpoint
 * is the setting PreferenceRepository.defaultNfalUrl (the vendor's production platform when unset).
 * Under one of the vendor's known endpoints each service has its own host; under any other (the
 * vendor replacement) each service answers under the endpoint's folder named after it.
 */
internal class NFALManagerImpl(
    private val context: Context,
    private val domainFactory: DomainFactory,
) : NFALManager {

    private val preferences get() = domainFactory.preferenceRepository

    private val deployment: ApiServer?
        get() = listOf(rendaVanService, reworkService).firstOrNull { getEndpointStr() in listOf(it.apiUrl.prodUrl, it.apiUrl.devUrl) }

    /** The base URL of the service that [pick] names in a known deployment, else the endpoint's [folder]. */
    fun serviceUrl(pick: (ApiServer) -> ServerUrl, folder: String): String {
        val known = deployment ?: return getEndpointStr().trimEnd('/') + "/" + folder + "/"
        return pick(known).let { if (isConnectDev()) it.devUrl else it.prodUrl }
    }

    /** A client of the service under [folder] (see [serviceUrl]), signed in with the workspace's token. */
    fun api(pick: (ApiServer) -> ServerUrl, folder: String) = VendorApi(serviceUrl(pick, folder)) { workspaceToken()?.pAccessToken }

    private val platform get() = VendorApi(serviceUrl({ it.apiUrl }, "platform")) { workspaceToken()?.pAccessToken }

    private fun workspaceToken(): NFALToken? = getWorkspaceRepository().getNFALToken()

    private fun platformFor(account: AccountEntity) = VendorApi(serviceUrl({ it.apiUrl }, "platform")) { findNFALToken(account).pAccessToken }

    /** Runs a platform call, its failures as NFALException with [code]. */
    private inline fun <T> nfal(code: NFALErrorCode = NFALErrorCode.ErrorResponse, call: () -> T): T = try {
        call()
    } catch (e: VendorResponseException) {
        throw NFALException(if (e.status == 401) NFALErrorCode.ErrorNeedLogin else code, e.message, e)
    } catch (e: IOException) {
        throw NFALException(NFALErrorCode.ErrorNetworkIssue, e.message, e)
    }

    override fun isActive(): Boolean = workspaceToken()?.pAccessToken.isNullOrEmpty().not()

    override fun getWorkspaceRepository(): WorkspaceRepository = domainFactory.workspaceRepository

    override fun getDeviceActivateManager(): DeviceActivateManager = TODO("issue 20")

    override fun getChatApiManager(): ChatAppManager = domainFactory.chatAppManager

    override fun getCustomerContactBrowserRepository(): CustomerContactRepository = TODO("issue 20")

    override fun getCustomerContactFavoriteBrowserRepository(): CustomerContactRepository = TODO("issue 20")

    override fun getCustomerContactSearchRepository(): CustomerContactRepository = TODO("issue 20")

    override fun getCustomerContactLabelRepository(): CustomerContactRepository = TODO("issue 20")

    override fun getCustomerContactTrashRepository(): CustomerContactRepository = TODO("issue 20")

    override fun getDefaultNfalUrl(): String = (if (domainFactory.vendor == NFMVendor.Rework) reworkService else rendaVanService).apiUrl.prodUrl

    override fun getEndpointUrl(): Uri = Uri.parse(getEndpointStr())

    override fun getEndpointStr(): String = preferences.defaultNfalUrl?.takeIf { it.isNotBlank() } ?: getDefaultNfalUrl()

    override fun graphQLEndpoint(): String = serviceUrl({ it.apiUrl }, "platform") + "graphql"

    override fun isConnectDev(): Boolean = deployment?.apiUrl?.devUrl == getEndpointStr()

    override fun updatePurchasesInfo(purchases: GooglePurchases): SubscribeInfo = TODO("issue 20")

    override fun getWorkspaceList(email: String): WorkspaceData = TODO("issue 20")

    override suspend fun getMobileLogin(type: WebPathType): String? = TODO("issue 20")

    override suspend fun cloudLanding(serverName: String, redirectType: String?): String? = TODO("issue 20")

    override fun updateOboToken(account: AccountEntity): Boolean = TODO("issue 20")

    override fun getLandingUrl(type: NFALType, email: String?, redirectType: String?, schema: String?): String? = TODO("issue 20")

    override fun registerNFAL(account: AccountEntity): NFALTokenResult = nfal(NFALErrorCode.ErrorRegister) {
        val reply = platform.postObject("register", JSONObject().put("email", account.emailAddress).put("displayName", account.displayName))
        val result = NFALTokenResult(reply.stringOrNull("value"), reply.stringOrNull("accessToken"), reply.stringOrNull("pAccessToken"),
            reply.stringOrNull("pRefreshToken"), reply.stringOrNull("workspaceId"), NFALLoginInfo.fromJson(reply.optJSONObject("loginInfo")))
        if (workspaceToken() == null) getWorkspaceRepository().updateNFALToken(result.toToken())
        result
    }

    override fun registerNFALIfNeed(accountId: Long, ewsUrl: String?, hostAuth: HostAuthEntity): NFALTokenResult? = TODO("issue 20")

    override fun findNFALToken(account: AccountEntity): NFALToken =
        findNFALTokenOrNull(account) ?: throw NFALException(NFALErrorCode.ErrorNoRegister, account.emailAddress)

    override fun findNFALTokenOrNull(accountEntity: AccountEntity): NFALToken? = accountEntity.hostAuthRecv?.nfalToken

    override fun unregister(account: AccountEntity) = TODO("issue 20")

    override fun updateAccountDevice(account: AccountEntity, active: Boolean, folderList: List<String>?): Boolean = TODO("issue 20")

    override fun updateAccount(account: AccountEntity, ewsUrl: String, useTrustAll: Boolean) = TODO("issue 20")

    override fun checkPayment(account: AccountEntity): CheckPaymentResult? = TODO("issue 20")

    override fun sendOTP(email: String): NFALOTPExpiresIn = TODO("issue 20")

    override fun verifyOTP(email: String, otp: String): NFALRequestVerifier = TODO("issue 20")

    override fun changeWorkspace(email: String, workspaceId: Int, verifier: NFALRequestVerifier): Boolean = TODO("issue 20")

    override fun workspaceInfo(account: AccountEntity, workspaceId: Int): Triple<String, String, String> = TODO("issue 20")

    override fun checkExpired(account: AccountEntity) = TODO("issue 20")

    override fun userInfo(initSync: Boolean): NFALUser? = TODO("issue 20")

    override fun updateUserInfo(displayName: String?, avatarData: ByteArray?): Boolean = TODO("issue 20")

    override fun inboxClassify(account: AccountEntity, sender: Set<String>): Map<String, InboxClassify> = TODO("issue 20")

    override fun changeInboxClassify(account: AccountEntity, change: InboxClassify): Boolean = TODO("issue 20")

    override fun provisioning(account: AccountEntity): NFALWorkspaceProvision = TODO("issue 20")

    override fun validAccountForClassify(account: AccountEntity): Boolean = TODO("issue 20")

    override fun thirdPartyToken(account: AccountEntity, appType: ThirdPartyApp): ThirdPartyToken = TODO("issue 20")

    override fun autoDetect(email: String): NFALAutoDetectedServer? = TODO("issue 20")

    override fun getGraphToken(nfalValueStr: String, nfalToken: NFALToken): AuthenticationResult = TODO("issue 20")

    override fun createRefreshTokenAuthenticator(): IOAuthRefreshTokenRequester = TODO("issue 20")

    override fun updateDevice(account: AccountEntity, device: UpdateDevice): UpdateDeviceResult = TODO("issue 20")

    override fun createTokenUpdater(
        authObj: NFALPackedString,
        emailAddress: String?,
        hostAuthId: Long,
        accountId: Long,
        tokenType: TokenData?,
        force: Boolean
    ): ITokenUpdater = TODO("issue 20")

    override fun createCustomerContactManager(): CustomerContactManager = TODO("issue 20")

    override fun createOrganizationChartManager(): OrganizationChartManager = OrganizationChartManagerImpl(api({ it.apiUrl }, "org"))

    override fun createCompanyLogoManager(config: CompanyLogoConfig): CompanyLogoManager = TODO("issue 21")

    override fun createEmailMigrationManager(): EmailMigrationManager = TODO("issue 21")

    override fun createRendaVanApiManager(account: AccountEntity?): RendaVanApiManager {
        val base = preferences.customRendaVanServerApiUrl?.takeIf { it.isNotBlank() } ?: serviceUrl({ it.officeMaiApiUrl }, "mailbox")
        return RendaVanApiManagerImpl(VendorApi(base) { (account?.let(::findNFALTokenOrNull) ?: workspaceToken())?.pAccessToken })
    }

    override fun createAiManager(): AiManager = AiManagerImpl(api({ it.rendaVanAiUrl }, "ai"))

    override fun createMailStorageManager(): MailStorageManager = TODO("issue 21")

    override fun createUserSettingsManager(): UserSettingsManager = TODO("issue 20")

    override fun createVaultManager(): OfficeVaultManager = TODO("issue 21")

    override suspend fun clearCustomerContacts() = TODO("issue 20")

    override fun findBrowser(mailboxType: Int): BaseBrowseRepository = TODO("issue 20")

    override fun findBrowser(navigationId: CustomerContactNavigationId): BaseBrowseRepository = TODO("issue 20")

    override fun darkWebLogin(account: AccountEntity): String? = TODO("issue 20")

    override fun onUpdateWorkspaceProvision(provision: NFALWorkspaceProvision?) = TODO("issue 20")
}
