package com.brivirix.nfm

import so.rework.app.desktop.BuildConfig

/**
 * Whether this is a debug build. True only for dev or debug builds, unless the
 * ENV_DEBUG environment variable is set to something other than "true".
 */
internal val debugBuild =
    (BuildConfig.DEV_BUILD || BuildConfig.DEBUG)
            && (System.getenv()["ENV_DEBUG"]?.toBoolean() ?: true)

/**
 * API server configuration for the mail service.
 */
internal val rendaVanService = ApiServer(
    apiUrl = ServerUrl(
        devUrl = "https://dev-api.postal.example",
        prodUrl = "https://api.postal.example"
    ),
    chatApiUrl = ServerUrl(
        devUrl = "https://dev.chat.teamhub.example",
        prodUrl = "https://chat.teamhub.example"
    ),
    chatWebsocketApiUrl = ServerUrl(
        devUrl = "https://dev.chat.teamhub.example",
        prodUrl = "https://chat-websocket.teamhub.example"
    ),
    contactApiUrl = ServerUrl(
        devUrl = "https://dev-crm-contacts.postal.example/",
        prodUrl = "https://crm-contacts.postal.example/"
    ),
    companyLogApiUrl = ServerUrl(
        devUrl = "https://api.brandimg.example/",
        prodUrl = "https://api.brandimg.example/"
    ),
    rendaVanOAuthUrl = ServerUrl(
        devUrl = "https://dev-api.authgate.example/",
        prodUrl = "https://api.authgate.example/"
    ),
    officeMaiApiUrl = ServerUrl(
        devUrl = "https://mailbox-api.postal-app.example/",
        prodUrl = "https://mailbox-api.postal.example/"
    ),
    rendaVanAiUrl = ServerUrl(
        devUrl = "https://dev-api.postal-ai.example/",
        prodUrl = "https://api.postal-ai.example/"
    ),
    rendaVanStorageUrl = ServerUrl(
        devUrl = "https://dev-storage.postal.example/",
        prodUrl = "https://storage.postal.example/"
    ),
    migrationServerUrl = ServerUrl(
        devUrl = "https://migration-api.postal-app.example/",
        prodUrl = "https://migration-api.postal.example/"
    )
)

/**
 * API server configuration for the workspace service.
 */
internal val reworkService = ApiServer(
    apiUrl = ServerUrl(
        devUrl = "https://dev.api.teamhub.example",
        prodUrl = "https://api.teamhub.example"
    ),
    chatApiUrl = ServerUrl(
        devUrl = "https://dev.chat.teamhub.example",
        prodUrl = "https://chat.teamhub.example"
    ),
    chatWebsocketApiUrl = ServerUrl(
        devUrl = "https://dev.chat.teamhub.example",
        prodUrl = "https://chat-websocket.teamhub.example"
    ),
    contactApiUrl = ServerUrl(
        devUrl = "https://dev-crm-contacts.postal.example/",
        prodUrl = "https://crm-contacts.postal.example/"
    ),
    companyLogApiUrl = ServerUrl(
        devUrl = "https://api.brandimg.example/",
        prodUrl = "https://api.brandimg.example/"
    ),
    rendaVanOAuthUrl = ServerUrl(
        devUrl = "https://dev-api.authgate.example/",
        prodUrl = "https://api.authgate.example/"
    ),
    officeMaiApiUrl = ServerUrl(
        devUrl = "https://mailbox-api.postal-app.example/",
        prodUrl = "https://mailbox-api.postal.example/"
    ),
    rendaVanAiUrl = ServerUrl(
        devUrl = "https://dev-api.postal-ai.example/",
        prodUrl = "https://api.postal-ai.example/"
    ),
    rendaVanStorageUrl = ServerUrl(
        devUrl = "https://dev-storage.postal.example/",
        prodUrl = "https://storage.postal.example/"
    ),
    migrationServerUrl = ServerUrl(
        devUrl = "https://migration-api.postal-app.example/",
        prodUrl = "https://migration-api.postal.example/"
    )
)

/**
 * All known API server configurations.
 */
private val services = listOf(rendaVanService, reworkService)

/**
 * Returns true if the given NFAL URL matches the production API URL of a known service.
 *
 * @param nfalUrl The NFAL URL to check.
 */
internal fun isProduct(nfalUrl: String): Boolean {
    // Only the production API URL is compared, and by exact string equality. A development URL,
    // any other endpoint of a service, or a value differing only by a trailing slash or letter
    // case returns false.
    return services.any { it.apiUrl.prodUrl == nfalUrl }
}

/**
 * A product variant of the client: which of the vendor's services it works with and which
 * features it offers. [RendaVan] is the mail service's variant, [Rework] the workspace service's.
 */
class NFMVendor(
    /** Accounts are set up and provisioned through the NFAL account platform. */
    val isSupportNFAL: Boolean,
    /** The vendor's own hosted mail servers get their own account type (and mailbox admin). */
    val isSupportRendaVanServer: Boolean,
    val supportCalDav: Boolean,
    val supportCardDav: Boolean,
    val supportSignatureSync: Boolean,
    val supportFocusNotification: Boolean,
    /** Customer (CRM) contacts are searched along with the others. */
    val supportPublicContact: Boolean,
    val isSupportMultiAccount: Boolean,
    /** Multiple accounts are allowed whatever the managed configuration says. */
    val isForceMultiAccount: Boolean,
    private val supportUserState: Boolean
) {
    /** Organisation members' presence (user state) is shown. */
    fun isSupportUserState(): Boolean = supportUserState

    companion object {
        @JvmField
        val RendaVan = NFMVendor(
            isSupportNFAL = true, isSupportRendaVanServer = true, supportCalDav = true, supportCardDav = true,
            supportSignatureSync = true, supportFocusNotification = true, supportPublicContact = true,
            isSupportMultiAccount = true, isForceMultiAccount = false, supportUserState = true
        )

        @JvmField
        val Rework = NFMVendor(
            isSupportNFAL = true, isSupportRendaVanServer = false, supportCalDav = true, supportCardDav = true,
            supportSignatureSync = true, supportFocusNotification = true, supportPublicContact = true,
            isSupportMultiAccount = true, isForceMultiAccount = false, supportUserState = true
        )
    }
}
