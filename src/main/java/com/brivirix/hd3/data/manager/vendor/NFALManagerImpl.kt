/*
 * Talks to the NFAL platform over HTTP and builds clients for the vendor's other services. Every
 * client gets its base URL from serviceUrl, which checks the configured endpoint against the two
 * known deployments. Requests are signed either with the workspace token held by the
 * WorkspaceRepository or with the token stored on an account's receiving host auth. Most platform
 * calls go through nfal, which turns transport and status failures into NFALException; a few calls
 * swallow failures and return a Boolean or null instead. Registration and token refresh write the
 * new tokens back into the workspace repository or the host auth, so later calls use them. The
 * five customer-contact repositories are created lazily, once each, and the getters, findBrowser
 * and clearCustomerContacts all share these same instances.
 */
package com.brivirix.hd3.data.manager.vendor

import android.content.Context
import android.net.Uri
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.browse.BaseBrowseRepository
import com.brivirix.hd3.domain.browse.Browser
import com.brivirix.hd3.domain.chat.ChatAppManager
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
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
import android.util.Base64
import com.brivirix.hd3.domain.exception.PaymentErrorType
import com.brivirix.hd3.domain.exception.PaymentException
import com.brivirix.hd3.domain.model.DeviceActivateStatus
import com.brivirix.hd3.domain.model.FocusedInbox
import com.brivirix.hd3.domain.model.nfal.NFALAutoDetectAuthType
import com.brivirix.hd3.domain.model.nfal.NFALAutoDetectHostAuth
import com.brivirix.hd3.domain.model.nfal.NFALAutoDetectServerType
import com.brivirix.hd3.domain.model.nfal.NFALAutoDetectSocketType
import com.brivirix.hd3.domain.model.nfal.NFALAutoDetectUserName
import com.brivirix.hd3.domain.model.payment.PaymentStatus
import com.brivirix.hd3.domain.model.payment.PaymentType
import com.brivirix.hd3.domain.model.payment.PaymentWorkspace
import com.brivirix.hd3.domain.model.payment.WorkspaceGroupType
import com.brivirix.hd3.domain.model.payment.WorkspaceInfo
import com.brivirix.hd3.domain.model.payment.WorkspaceStatus
import com.brivirix.hd3.domain.oauth.updater.NxAuthTokenUpdater
import com.brivirix.hd3.domain.platform.cypher.SecureString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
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

    /**
     * This is a getter, so every access asks domainFactory again rather than holding one
     * repository.
     */
    private val preferences get() = domainFactory.preferenceRepository

    /** One client of the contacts service, so that its history cache lasts. */
    private val customerContactManager by lazy { CustomerContactManagerImpl(api({ it.contactApiUrl }, "contacts")) }
    /**
     * The manager is handed this instance, so it is built lazily on the first
     * getDeviceActivateManager call rather than during construction.
     */
    private val deviceActivateManager by lazy { DeviceActivateManagerImpl(this, domainFactory) }
    /**
     * Each contact repository wraps a browser that is built with this manager and created on first
     * use. Every later lookup returns the same instance, so clearing it empties what the browsers
     * show.
     */
    private val customerContacts by lazy { CustomerContactRepository(Browser.createCustomerContacts(this)) }
    private val favoriteCustomerContacts by lazy { CustomerContactRepository(Browser.createCustomerFavoriteContacts(this)) }
    private val searchCustomerContacts by lazy { CustomerContactRepository(Browser.createSearchCustomerContacts(this)) }
    private val labelCustomerContacts by lazy { CustomerContactRepository(Browser.createCustomerLabelContacts(this)) }
    private val trashCustomerContacts by lazy { CustomerContactRepository(Browser.createTrashCustomerContacts(this)) }

    /**
     * This is recomputed on every read. The endpoint counts as known only when it equals a
     * deployment's prod or dev apiUrl string exactly, so any difference, even one trailing slash,
     * makes it unknown and sends every service to a folder. rendaVanService is checked first.
     */
    private val deployment: ApiServer?
        get() = listOf(rendaVanService, reworkService).firstOrNull { getEndpointStr() in listOf(it.apiUrl.prodUrl, it.apiUrl.devUrl) }

    /** The base URL of the service that [pick] names in a known deployment, else the endpoint's [folder]. */
    fun serviceUrl(pick: (ApiServer) -> ServerUrl, folder: String): String {
        // For an unknown endpoint ending in base or base//, folder ai gives base/ai/. The trimEnd
        // keeps exactly one slash between the endpoint and the folder.
        val known = deployment ?: return getEndpointStr().trimEnd('/') + "/" + folder + "/"
        // In a known deployment, the picked service's dev or prod URL is chosen by whether the
        // endpoint itself is that deployment's dev apiUrl.
        return pick(known).let { if (isConnectDev()) it.devUrl else it.prodUrl }
    }

    /** A client of the service under [folder] (see [serviceUrl]), signed in with the workspace's token. */
    fun api(pick: (ApiServer) -> ServerUrl, folder: String) = VendorApi(serviceUrl(pick, folder)) { workspaceToken()?.pAccessToken }

    /**
     * This is a getter, so each platform call builds a new VendorApi from the current endpoint.
     * The token lambda reads the workspace token whenever VendorApi invokes it.
     */
    private val platform get() = api({ it.apiUrl }, "platform")

    /**
     * This is null until a workspace token is stored. Callers either treat that as absent, as
     * isActive and getMobileLogin do, or pass a null token into VendorApi.
     */
    private fun workspaceToken(): NFALToken? = getWorkspaceRepository().getNFALToken()

    /**
     * Uses the same platform base URL, but signs with the account's own token. When the lambda
     * runs, findNFALToken throws ErrorNoRegister for an account without one.
     */
    private fun platformFor(account: AccountEntity) = VendorApi(serviceUrl({ it.apiUrl }, "platform")) { findNFALToken(account).pAccessToken }

    /** Runs a platform call, its failures as NFALException with [code]. */
    private inline fun <T> nfal(code: NFALErrorCode = NFALErrorCode.ErrorResponse, call: () -> T): T = try {
        call()
    } catch (e: VendorResponseException) {
        // A 401 always becomes ErrorNeedLogin, whatever code the caller gave; every other status
        // keeps the caller's code.
        throw NFALException(if (e.status == 401) NFALErrorCode.ErrorNeedLogin else code, e.message, e)
    } catch (e: IOException) {
        // Transport failures always become ErrorNetworkIssue. Exceptions of other types, such as
        // JSON parsing errors, are not caught here and pass through unchanged.
        throw NFALException(NFALErrorCode.ErrorNetworkIssue, e.message, e)
    }

    /**
     * A null workspace token and an empty access token both count as inactive.
     */
    override fun isActive(): Boolean = workspaceToken()?.pAccessToken.isNullOrEmpty().not()

    override fun getWorkspaceRepository(): WorkspaceRepository = domainFactory.workspaceRepository

    override fun getDeviceActivateManager(): DeviceActivateManager = deviceActivateManager

    override fun getChatApiManager(): ChatAppManager = domainFactory.chatAppManager

    override fun getCustomerContactBrowserRepository(): CustomerContactRepository = customerContacts

    override fun getCustomerContactFavoriteBrowserRepository(): CustomerContactRepository = favoriteCustomerContacts

    override fun getCustomerContactSearchRepository(): CustomerContactRepository = searchCustomerContacts

    override fun getCustomerContactLabelRepository(): CustomerContactRepository = labelCustomerContacts

    override fun getCustomerContactTrashRepository(): CustomerContactRepository = trashCustomerContacts

    /**
     * The default is the prod apiUrl of the deployment that matches the build's vendor: Rework
     * maps to reworkService, and every other vendor maps to rendaVanService.
     */
    override fun getDefaultNfalUrl(): String = (if (domainFactory.vendor == NFMVendor.Rework) reworkService else rendaVanService).apiUrl.prodUrl

    override fun getEndpointUrl(): Uri = Uri.parse(getEndpointStr())

    /**
     * A blank or unset preference falls back to the default, so clearing the setting returns to
     * the vendor's production platform.
     */
    override fun getEndpointStr(): String = preferences.defaultNfalUrl?.takeIf { it.isNotBlank() } ?: getDefaultNfalUrl()

    /**
     * The GraphQL path hangs off the platform service's base URL. For an unknown endpoint that
     * means base/platform/graphql.
     */
    override fun graphQLEndpoint(): String = serviceUrl({ it.apiUrl }, "platform").trimEnd('/') + "/graphql"

    /**
     * For an unknown endpoint, deployment is null, so the comparison is with null and the result
     * is false.
     */
    override fun isConnectDev(): Boolean = deployment?.apiUrl?.devUrl == getEndpointStr()

    override fun updatePurchasesInfo(purchases: GooglePurchases): SubscribeInfo = nfal(NFALErrorCode.ErrorBillingSetup) {
        val purchase = purchases.purchaseData
        // The workspace id comes from the purchases wrapper; the order, product and email come
        // from its purchase data. The reply's status flag becomes the subscription result.
        SubscribeInfo(platform.postObject("purchases", JSONObject().put("workspaceId", purchases.workspace_id).put("orderId", purchase.orderId)
            .put("productId", purchase.productId).put("email", purchase.email)).getBoolean("status"))
    }

    override fun getWorkspaceList(email: String): WorkspaceData = nfal(NFALErrorCode.ErrorWorkspaceListFail) {
        // Uri.encode escapes the email so characters such as plus or the at sign survive in the
        // query string.
        val reply = platform.getObject("workspaces?email=" + Uri.encode(email))
        WorkspaceData(reply.getBoolean("connectedAccount"), reply.getJSONArray("workspaces").mapObjects {
            val status = WorkspaceStatus.of(it.getString("status"))
            // A workspace is marked active only when its status parses to Active, and every entry
            // gets the Member group. The email is optional; the remaining fields are filled with
            // empty strings or nulls.
            WorkspaceInfo(status == WorkspaceStatus.Active, status, WorkspaceGroupType.Member, PaymentWorkspace(it.getInt("id"), it.getString("name")),
                it.stringOrNull("email"), "", "", null, null)
        })
    }

    override suspend fun getMobileLogin(type: WebPathType): String? {
        // With no workspace token the result is null, so callers never get a page URL without a
        // token.
        val token = workspaceToken()?.pAccessToken ?: return null
        return webUrl(type.path).appendQueryParameter("token", token).build().toString()
    }

    override suspend fun cloudLanding(serverName: String, redirectType: String?): String? =
        webUrl("landing/cloud").appendQueryParameter("server", serverName).apply { redirectType?.let { appendQueryParameter("redirect", it) } }.build().toString()

    override fun updateOboToken(account: AccountEntity): Boolean {
        // Returns false at the first missing piece: the host auth, its NFAL token, or that token's
        // refresh token. A failed refresh request throws from refresh instead of returning false.
        val hostAuth = account.hostAuthRecv ?: return false
        val token = hostAuth.nfalToken ?: return false
        // The stored token is replaced by a copy of the old one carrying the new access and
        // refresh tokens; its other fields are kept.
        hostAuth.nfalToken = refresh(token.pRefreshToken ?: return false).let { token.copy(pAccessToken = it.accessToken, pRefreshToken = it.refreshToken) }
        return true
    }

    override fun getLandingUrl(type: NFALType, email: String?, redirectType: String?, schema: String?): String? {
        // Types whose isSupportLanding is false get no URL. Each later argument becomes a query
        // parameter only when it is not null.
        if (!type.isSupportLanding()) return null
        return webUrl("landing/" + type.value).apply {
            email?.let { appendQueryParameter("email", it) }
            redirectType?.let { appendQueryParameter("redirect", it) }
            schema?.let { appendQueryParameter("schema", it) }
        }.build().toString()
    }

    override fun registerNFAL(account: AccountEntity): NFALTokenResult = nfal(NFALErrorCode.ErrorRegister) {
        val reply = platform.postObject("register", JSONObject().put("email", account.emailAddress).put("displayName", account.displayName))
        // Reply fields are copied as they come, and absent ones become null.
        val result = NFALTokenResult(reply.stringOrNull("value"), reply.stringOrNull("accessToken"), reply.stringOrNull("pAccessToken"),
            reply.stringOrNull("pRefreshToken"), reply.stringOrNull("workspaceId"), NFALLoginInfo.fromJson(reply.optJSONObject("loginInfo")))
        // The workspace signs in as its account: the first one registered.
        val workspace = domainFactory.accountRepository.getWorkspaceAccountOrNull()
        // The token becomes the workspace token only when no workspace account exists yet, or when
        // this account is that account by case-insensitive email. Registering any other account
        // leaves the workspace token untouched.
        if (workspace == null || workspace.emailAddress.equals(account.emailAddress, true)) getWorkspaceRepository().updateNFALToken(result.toToken())
        result
    }

    override fun registerNFALIfNeed(accountId: Long, ewsUrl: String?, hostAuth: HostAuthEntity): NFALTokenResult? {
        // A host auth that already holds a token is skipped, with null returned. Repeated calls
        // therefore register each host auth at most once.
        if (hostAuth.nfalToken != null) return null
        // A missing account is reported as ErrorNoAccount before any request is sent.
        val account = domainFactory.accountRepository.getAccount(accountId) ?: throw NFALException(NFALErrorCode.ErrorNoAccount, "account $accountId")
        // The result is stored on the given host auth as well as returned. registerNFAL may also
        // have stored it as the workspace token.
        return registerNFAL(account).also { hostAuth.nfalToken = it.toToken() }
    }

    override fun findNFALToken(account: AccountEntity): NFALToken =
        findNFALTokenOrNull(account) ?: throw NFALException(NFALErrorCode.ErrorNoRegister, account.emailAddress)

    override fun findNFALTokenOrNull(accountEntity: AccountEntity): NFALToken? =
        domainFactory.accountRepository.getOrCreateHostAuthRecv(accountEntity).nfalToken

    override fun unregister(account: AccountEntity) {
        // Accounts without a token make no server call.
        if (findNFALTokenOrNull(account) == null) return
        // A failed delete is ignored, and the local token is cleared anyway, so the account ends
        // up unregistered on the device either way.
        runCatching { platformFor(account).delete("register") }
        account.hostAuthRecv?.nfalToken = null
    }

    override fun updateAccountDevice(account: AccountEntity, active: Boolean, folderList: List<String>?): Boolean = runCatching {
        // Any failure, including a missing account token, yields false rather than an exception. A
        // null folderList leaves the folders key out, because JSONObject.put with a null value
        // removes the key.
        platformFor(account).put("devices", JSONObject().put("deviceUUID", domainFactory.appDeviceIdManager.appDeviceId).put("active", active)
            .put("folders", folderList?.let(::JSONArray)))
    }.isSuccess

    override fun updateAccount(account: AccountEntity, ewsUrl: String, useTrustAll: Boolean) = nfal(NFALErrorCode.ErrorUpdateAccount) {
        platformFor(account).put("account", JSONObject().put("ewsUrl", ewsUrl).put("useTrustAll", useTrustAll))
        // Returns Unit explicitly so the lambda's result is not the put call's return value.
        Unit
    }

    override fun checkPayment(account: AccountEntity): CheckPaymentResult? = try {
        // This call is not wrapped in nfal, so only the two catches below translate errors.
        // Unknown type or status names throw from valueOf.
        val reply = platformFor(account).getObject("payment")
        CheckPaymentResult(reply.getBoolean("result"), PaymentType.valueOf(reply.getString("type")), PaymentStatus.valueOf(reply.getString("status")),
            workspaceName = reply.stringOrNull("workspaceName"), email = reply.stringOrNull("email"))
    } catch (e: NFALException) {
        // An NFALException, such as ErrorNoRegister from findNFALToken for an unregistered
        // account, becomes InvalidAccount.
        throw PaymentException(PaymentErrorType.InvalidAccount, e)
    } catch (e: IOException) {
        // Transport failures become UnknownError. Exceptions of other types are not caught here.
        throw PaymentException(PaymentErrorType.UnknownError, e)
    }

    override fun sendOTP(email: String): NFALOTPExpiresIn = nfal(NFALErrorCode.ErrorOTP) {
        val expiresIn = platform.postObject("otp", JSONObject().put("email", email)).getLong("expiresIn")
        // expiresIn is in seconds. For example, 300 received at time T gives an expiry of T +
        // 300000 ms.
        val now = System.currentTimeMillis()
        // The expiry is also stored in the workspace repository as otpExpired, so it outlasts this
        // call.
        NFALOTPExpiresIn(email, now, now + expiresIn * 1000, expiresIn).also { getWorkspaceRepository().otpExpired = it }
    }

    override fun verifyOTP(email: String, otp: String): NFALRequestVerifier = nfal(NFALErrorCode.ErrorOTP) {
        // The returned verifier is what changeWorkspace later sends with the workspace switch.
        NFALRequestVerifier(platform.postObject("otp/verify", JSONObject().put("email", email).put("otp", otp)).getString("verifier"))
    }

    override fun changeWorkspace(email: String, workspaceId: Int, verifier: NFALRequestVerifier): Boolean = nfal(NFALErrorCode.ErrorChangeWorkspace) {
        // The request is signed with the current workspace token.
        platform.put("workspace", JSONObject().put("email", email).put("workspaceId", workspaceId).put("verifier", verifier.token))
        // Once the server accepts the switch, the stored token is rewritten with the new workspace
        // id as a string. Nothing is stored when there is no workspace token, but the method still
        // returns true. Failures throw rather than return false.
        workspaceToken()?.let { getWorkspaceRepository().updateNFALToken(it.copy(workspaceId = workspaceId.toString())) }
        true
    }

    override fun workspaceInfo(account: AccountEntity, workspaceId: Int): Triple<String, String, String> = nfal(NFALErrorCode.ErrorWorkspaceId) {
        val reply = platformFor(account).getObject("workspaces/$workspaceId")
        // All three fields are required, and a missing one throws from getString.
        Triple(reply.getString("name"), reply.getString("role"), reply.getString("iconUrl"))
    }

    override fun checkExpired(account: AccountEntity) = nfal {
        try {
            platformFor(account).get("expiry")
        } catch (e: VendorResponseException) {
            // A 402 becomes ErrorWorkspaceExpired here. Any other status is rethrown to nfal,
            // which maps 401 to ErrorNeedLogin and everything else to ErrorResponse.
            if (e.status == 402) throw NFALException(NFALErrorCode.ErrorWorkspaceExpired, e.message, e)
            throw e
        }
        Unit
    }

    override fun userInfo(initSync: Boolean): NFALUser? = nfal {
        val reply = platform.getObject("me")
        val workspace = getWorkspaceRepository()
        // Only with initSync are the email and display name saved to the workspace repository.
        // Without it, the reply is only returned.
        if (initSync) {
            workspace.primaryEmail = reply.getString("email")
            workspace.userDisplayName = reply.stringOrNull("displayName")
        }
        // The photo always comes from the stored file, never from the reply.
        NFALUser(reply.stringOrNull("displayName"), workspace.userPhotoFile, reply.getString("email"))
    }

    override fun updateUserInfo(displayName: String?, avatarData: ByteArray?): Boolean = runCatching {
        // A null displayName or avatar leaves that key out of the body, because JSONObject.put
        // with null removes it. NO_WRAP keeps the Base64 text on one line.
        platform.put("me", JSONObject().put("displayName", displayName).put("photo", avatarData?.let { Base64.encodeToString(it, Base64.NO_WRAP) }))
        // Only a non-null name is stored locally, and only after the request has succeeded.
        displayName?.let { getWorkspaceRepository().userDisplayName = it }
    }.isSuccess

    override fun inboxClassify(account: AccountEntity, sender: Set<String>): Map<String, InboxClassify> = nfal {
        val reply = JSONObject(platformFor(account).post("classify", JSONArray(sender.toList())))
        // The reply is looked up by lowercased address, while the result keeps the caller's
        // spelling: sender ABC is read from key abc but returned as ABC. Senders absent from the
        // reply are dropped, and an unknown priority name throws from valueOf.
        sender.mapNotNull { address -> reply.stringOrNull(address.lowercase())?.let { address to InboxClassify(address, FocusedInbox.valueOf(it)) } }.toMap()
    }

    override fun changeInboxClassify(account: AccountEntity, change: InboxClassify): Boolean = runCatching {
        // The priority is sent by its enum name. Any failure yields false.
        platformFor(account).put("classify", JSONObject().put("sender", change.sender).put("priority", change.priority.name))
    }.isSuccess

    override fun provisioning(account: AccountEntity): NFALWorkspaceProvision = nfal {
        // A reply that fromJson cannot turn into a provision becomes ErrorResponse with the
        // message no provision.
        NFALWorkspaceProvision.fromJson(platformFor(account).get("provision")) ?: throw NFALException(NFALErrorCode.ErrorResponse, "no provision")
    }

    /**
     * Short-circuits: an account without a stored token makes no provisioning request. Otherwise
     * provisioning's exceptions propagate to the caller.
     */
    override fun validAccountForClassify(account: AccountEntity): Boolean = findNFALTokenOrNull(account) != null && provisioning(account).usePriorityInbox

    override fun thirdPartyToken(account: AccountEntity, appType: ThirdPartyApp): ThirdPartyToken = nfal {
        // Kotlin's toByteArray encodes with UTF-8 here. darkWebLogin turns the bytes back into a
        // string.
        ThirdPartyToken(platformFor(account).postObject("thirdparty/${appType.name}").getString("token").toByteArray())
    }

    override fun autoDetect(email: String): NFALAutoDetectedServer? = try {
        // The email is escaped as one path segment.
        val reply = platform.getObject("servers/" + Uri.encode(email))
        // A type string that NFALAutoDetectServerType.of does not map gives null, as a transport
        // failure does. Incoming and outgoing settings are each optional.
        NFALAutoDetectServerType.of(reply.getString("type"))?.let { type ->
            NFALAutoDetectedServer(type, reply.stringOrNull("serverUrl"), reply.optJSONObject("incoming")?.let(::hostAuth), reply.optJSONObject("outgoing")?.let(::hostAuth))
        }
    } catch (e: IOException) {
        // Only transport failures give null. Other exceptions are not caught here.
        null
    }

    /**
     * hostName and port are required. The optional strings go to each type's of, which accepts
     * null.
     */
    private fun hostAuth(json: JSONObject) = NFALAutoDetectHostAuth(json.getString("hostName"), NFALAutoDetectUserName.of(json.stringOrNull("userName")),
        NFALAutoDetectSocketType.of(json.stringOrNull("socketType")), NFALAutoDetectAuthType.of(json.stringOrNull("authType")), json.getInt("port"))

    override fun getGraphToken(nfalValueStr: String, nfalToken: NFALToken): AuthenticationResult = nfal(NFALErrorCode.ErrorAccessDenied) {
        // The request is signed with the nfalToken the caller passes in, not the workspace or
        // account token. Failures default to ErrorAccessDenied, though a 401 still becomes
        // ErrorNeedLogin.
        authentication(VendorApi(serviceUrl({ it.apiUrl }, "platform")) { nfalToken.pAccessToken }.postObject("graph", JSONObject().put("value", nfalValueStr)))
    }

    /** New tokens for [refreshToken]. */
    private fun refresh(refreshToken: String) = nfal(NFALErrorCode.ErrorInvalidRefreshToken) {
        // The refresh token travels in the body, while platform signs the request with the
        // workspace token.
        authentication(platform.postObject("token", JSONObject().put("refreshToken", refreshToken)))
    }

    private fun authentication(reply: JSONObject) =
        AuthenticationResult(reply.getString("pAccessToken"), reply.stringOrNull("pRefreshToken"), System.currentTimeMillis() + reply.getLong("expiresIn") * 1000)

    override fun createRefreshTokenAuthenticator(): IOAuthRefreshTokenRequester =
        IOAuthRefreshTokenRequester { _, _, _, refreshToken -> refresh(refreshToken.toInsecureString()) }

    override fun updateDevice(account: AccountEntity, device: UpdateDevice): UpdateDeviceResult = try {
        val reply = platformFor(account).putObject("devices", JSONObject().put("oldDeviceUUID", device.oldDeviceUUID).put("deviceUUID", device.deviceUUID)
            .put("fcmToken", device.fcmToken).put("deviceName", device.deviceName).put("os", device.os).put("type", device.type))
        // Unknown status names throw from valueOf.
        UpdateDeviceResult(reply.getBoolean("result"), DeviceActivateStatus.valueOf(reply.getString("status")))
    } catch (e: IOException) {
        // A transport failure gives a result with both fields null instead of an exception. Other
        // failures propagate.
        UpdateDeviceResult(null, null)
    }

    override fun createTokenUpdater(
        authObj: NFALPackedString,
        emailAddress: String?,
        hostAuthId: Long,
        accountId: Long,
        tokenType: TokenData?,
        force: Boolean
    ): ITokenUpdater = ITokenUpdater {
        // A missing account throws ErrorNoAccount. An account without a token throws
        // ErrorNoRegister from findNFALToken.
        val account = domainFactory.accountRepository.getAccount(accountId) ?: throw NFALException(NFALErrorCode.ErrorNoAccount, emailAddress)
        val token = findNFALToken(account)
        // Unless force is set, a token that has not yet expired is reused without a request,
        // paired with the authObj passed in. With expiredTime T+1000 at time T, nothing is sent.
        if (!force && token.expiredTime > System.currentTimeMillis()) {
            return@ITokenUpdater NxAuthTokenUpdater.Result(SecureString(authObj.toString().toCharArray()), SecureString(token.pAccessToken.orEmpty().toCharArray()))
        }
        // A missing refresh token fails before any request is made.
        val fresh = refresh(token.pRefreshToken ?: throw NFALException(NFALErrorCode.ErrorInvalidRefreshToken, emailAddress))
        // The refreshed token keeps the old token's other fields and takes the new access token,
        // refresh token and absolute expiry.
        account.hostAuthRecv?.nfalToken = token.copy(pAccessToken = fresh.accessToken, pRefreshToken = fresh.refreshToken, expiredTime = fresh.expiresOn)
        // The new expiry is packed into the returned auth object, so the next call sees the
        // refreshed time.
        NxAuthTokenUpdater.Result(SecureString(NFALPackedString(fresh.expiresOn).toString().toCharArray()), SecureString(fresh.accessToken.toCharArray()))
    }

    /**
     * Every call returns the same lazily built instance rather than a new one.
     */
    override fun createCustomerContactManager(): CustomerContactManager = customerContactManager

    /**
     * Each call builds a new manager and client. In a known deployment this goes to the apiUrl
     * host, and elsewhere to the org folder.
     */
    override fun createOrganizationChartManager(): OrganizationChartManager = OrganizationChartManagerImpl(api({ it.apiUrl }, "org"))

    override fun createCompanyLogoManager(config: CompanyLogoConfig): CompanyLogoManager = CompanyLogoManagerImpl(
        VendorApi(config.baseUrl) { workspaceToken()?.pAccessToken }, config.workspaceId, domainFactory.companyLogoRepository, java.io.File(context.filesDir, "company_logo"))

    override fun createEmailMigrationManager(): EmailMigrationManager = EmailMigrationManagerImpl()

    override fun createRendaVanApiManager(account: AccountEntity?): RendaVanApiManager {
        // A non-blank custom server URL takes precedence over the resolved mailbox service URL.
        val base = preferences.customRendaVanServerApiUrl?.takeIf { it.isNotBlank() } ?: serviceUrl({ it.officeMaiApiUrl }, "mailbox")
        // The token is chosen at request time: the account's token when an account is given and
        // has one, and otherwise the workspace token.
        return RendaVanApiManagerImpl(VendorApi(base) { (account?.let(::findNFALTokenOrNull) ?: workspaceToken())?.pAccessToken })
    }

    /**
     * Like the other service factories, each call builds a new client. In a known deployment it
     * uses rendaVanAiUrl, and elsewhere the ai folder.
     */
    override fun createAiManager(): AiManager = AiManagerImpl(api({ it.rendaVanAiUrl }, "ai"))

    override fun createMailStorageManager(): MailStorageManager = MailStorageManagerImpl(api({ it.rendaVanStorageUrl }, "storage"))

    override fun createUserSettingsManager(): UserSettingsManager = UserSettingsManagerImpl(api({ it.rendaVanAiUrl }, "ai"))

    override fun createVaultManager(): OfficeVaultManager = OfficeVaultManagerImpl(api({ it.rendaVanAiUrl }, "vault"))

    override suspend fun clearCustomerContacts() {
        // The five repositories are cleared one after another in the calling coroutine.
        listOf(customerContacts, favoriteCustomerContacts, searchCustomerContacts, labelCustomerContacts, trashCustomerContacts).forEach { it.clear() }
    }

    /**
     * Only chat and customer-contact mailbox types are handled; any other type throws
     * IllegalArgumentException. Chat types go to the chat app manager's repositories.
     */
    override fun findBrowser(mailboxType: Int): BaseBrowseRepository = when (mailboxType) {
        MailboxType.TYPE_CHAT_MENTIONS -> domainFactory.chatAppManager.browseMentionsRepository
        MailboxType.TYPE_CHAT_COMMENTS -> domainFactory.chatAppManager.browseCommentsRepository
        MailboxType.TYPE_CHAT_SEARCH -> domainFactory.chatAppManager.chatSearchRepository
        MailboxType.TYPE_CUSTOMER_CONTACTS -> customerContacts
        MailboxType.TYPE_CUSTOMER_CONTACTS_SEARCH -> searchCustomerContacts
        MailboxType.TYPE_CUSTOMER_CONTACTS_FAVORITES -> favoriteCustomerContacts
        MailboxType.TYPE_CUSTOMER_CONTACTS_TRASH -> trashCustomerContacts
        MailboxType.TYPE_CUSTOMER_CONTACTS_LABELS -> labelCustomerContacts
        else -> throw IllegalArgumentException("no browser for mailbox type $mailboxType")
    }

    /**
     * Covers every navigation id, so each id maps to one of the shared contact repositories.
     */
    override fun findBrowser(navigationId: CustomerContactNavigationId): BaseBrowseRepository = when (navigationId) {
        CustomerContactNavigationId.Customers -> customerContacts
        CustomerContactNavigationId.MyFavorites -> favoriteCustomerContacts
        CustomerContactNavigationId.Trash -> trashCustomerContacts
        CustomerContactNavigationId.Category -> labelCustomerContacts
        CustomerContactNavigationId.Search -> searchCustomerContacts
    }

    override fun darkWebLogin(account: AccountEntity): String? =
        webUrl("darkweb").appendQueryParameter("token", String(thirdPartyToken(account, ThirdPartyApp.DarkWeb).byteArray)).build().toString()

    /** With the workspace's data gone, the shared contacts its browsers hold go too. */
    override fun onUpdateWorkspaceProvision(provision: NFALWorkspaceProvision?) {
        // The clearing runs in a new IO scope, and this method returns without waiting for it to
        // finish.
        if (provision == null || !provision.enableSharedContacts) CoroutineScope(Dispatchers.IO).launch { clearCustomerContacts() }
    }

    /** A page of the platform's web site, under [path]. */
    private fun webUrl(path: String) = Uri.parse(serviceUrl({ it.apiUrl }, "platform").trimEnd('/') + "/web/" + path).buildUpon()
}
