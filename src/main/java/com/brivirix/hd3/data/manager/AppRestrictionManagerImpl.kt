/*
 * Connects Android's managed app restrictions to the app's configuration and account setup.
 * onRestrictionChanged reads the restrictions, stores them and asks AppConfigManager for the
 * resulting configuration. It then applies that configuration to every account through a change
 * manager and publishes it on GlobalBroker; the broadcast receiver, polling and initialize all end
 * there. The same class builds new accounts from a configuration and looks up directory entries
 * over LDAP. ConfigLandingHandler decides the first setup step for an address, and AutoConfigImpl
 * takes a configured account through save, policy and folder sync, keeping its flags across
 * activity recreation.
 */
package com.brivirix.hd3.data.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.RestrictionsManager
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cafe.adriel.broker.GlobalBroker
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.accountsetup.LandingHandler
import com.brivirix.hd3.domain.accountsetup.LandingParam
import com.brivirix.hd3.domain.accountsetup.LandingResult
import com.brivirix.hd3.domain.accountsetup.LandingStatus
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.entity.PolicyEntity
import com.brivirix.hd3.domain.exception.ComplianceException
import com.brivirix.hd3.domain.model.GalResult
import com.brivirix.hd3.domain.oauth.NFALType
import com.brivirix.hd3.domain.platform.cypher.SecureString
import com.brivirix.hd3.domain.restriction.AppConfig
import com.brivirix.hd3.domain.restriction.AppConfigId
import com.brivirix.hd3.domain.restriction.AppRestrictionManager
import com.brivirix.hd3.domain.restriction.AutoConfig
import com.brivirix.hd3.domain.restriction.NxCompliance
import com.brivirix.hd3.domain.restriction.toLogString
import com.unboundid.ldap.sdk.DN
import com.unboundid.ldap.sdk.Filter
import com.unboundid.ldap.sdk.LDAPURL
import com.unboundid.ldap.sdk.SearchScope
import kotlin.concurrent.thread

/**
 * Android's managed app restrictions (RestrictionsManager): kept in [RestrictionStorageImpl] as
 * the managed app configuration, applied to the accounts whenever they change, and the accounts
 * that a configuration sets up.
 */
class AppRestrictionManagerImpl(private val context: Context, private val factory: DomainFactory) : AppRestrictionManager {
    private val storage = RestrictionStorageImpl(context)
    /**
     * Set by startService, so a second call sees it and registers nothing.
     */
    private var receiver: BroadcastReceiver? = null

    /**
     * A null from the platform is read as an empty bundle.
     */
    private fun managedRestrictions(): Bundle =
        (context.getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager).applicationRestrictions ?: Bundle()

    /**
     * The activity is not used.
     */
    override fun createAutoConfig(appConfig: AppConfig, callback: AutoConfig.Callback, activity: FragmentActivity): AutoConfig =
        AutoConfigImpl(factory, this, appConfig, callback)

    override fun updateAccount(account: AccountEntity) {
        factory.appConfigManager.applyAppConfig(factory.appConfigManager.getAppConfig(), account)
    }

    /** A new account (not yet saved) with the configuration's address, names and servers. */
    override fun createAccount(appConfig: AppConfig): AccountEntity {
        val account = factory.accountRepository.createEmptyAccount()
        account.emailAddress = appConfig.emailAddress
        // Without a display name, the account is named by its address, and the sender name stays
        // null.
        account.displayName = appConfig.displayName ?: appConfig.emailAddress
        account.senderName = appConfig.displayName
        // The receive and send host auth get the same server, protocol, SSL and login from the
        // configuration.
        account.hostAuthRecv = factory.hostAuthRepository.createEmptyHostAuth().also { setupHostAuth(appConfig, it) }
        account.hostAuthSend = factory.hostAuthRepository.createEmptyHostAuth().also { setupHostAuth(appConfig, it) }
        return account
    }

    private fun setupHostAuth(appConfig: AppConfig, hostAuth: HostAuthEntity) {
        // Anything that is not IMAP gets the protocol "eas".
        val protocol = if (appConfig.appEmailServiceProvider.isImap) "imap" else "eas"
        hostAuth.setConnection(protocol, appConfig.host, appConfig.port, if (appConfig.isUseSSL) 1 else 0)
        // The user name falls back to the address. The password is wrapped in a SecureString, or
        // is null when the configuration has none.
        hostAuth.setLogin(appConfig.userName ?: appConfig.emailAddress, appConfig.password?.let { SecureString(it.toCharArray()) })
    }

    /** Sets up [account]'s host auth from the configuration for the sign-in type [nfalType], and saves the account. */
    override fun setupOtherAccount(appConfig: AppConfig, account: AccountEntity, hostAuth: HostAuthEntity, nfalType: NFALType) {
        setupHostAuth(appConfig, hostAuth)
        // Overrides the protocol setupHostAuth chose when the sign-in type is IMAP; only the
        // receive side is replaced before saving.
        if (nfalType == NFALType.Imap) hostAuth.protocol = "imap"
        account.hostAuthRecv = hostAuth
        factory.accountRepository.save(account)
    }

    override fun initialize() = onRestrictionChanged()

    override fun broadcastRestriction() {
        GlobalBroker.publish(factory.appConfigManager.getAppConfig())
    }

    /** Listens for changes of the managed restrictions. */
    override fun startService() {
        if (receiver != null) return
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = onRestrictionChanged()
        }.also { context.registerReceiver(it, IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED)) }
    }

    @Deprecated("더 이상 지원하지 않음")
    override fun activateLicenceIfNeed(appConfig: AppConfig, emailAddress: String?) {
        LogTimber.tag("Restriction").i("licence activation by app config is no longer supported (%s)", emailAddress)
    }

    override fun onPollingRestrictionChanged() {
        // Comparing the logged forms lets a poll that finds nothing new skip the
        // apply-and-broadcast work.
        if (managedRestrictions().toLogString() != storage.load().toLogString()) onRestrictionChanged()
    }

    /** Keeps the managed restrictions as the managed configuration and applies it to every account. */
    override fun onRestrictionChanged() {
        val restrictions = managedRestrictions()
        // An empty bundle is saved as null, so an empty set of restrictions is stored as none
        // rather than as an empty set.
        storage.save(restrictions.takeIf { !it.isEmpty })
        // With no configuration there is nothing to apply, and nothing is broadcast.
        val appConfig = factory.appConfigManager.requestAppConfig() ?: return
        factory.appConfigManager.createChangeManager(appConfig, factory.complianceRepository).appConfigApplied(appConfig.intuneLock)
        broadcastRestriction()
    }

    override fun toLogString(): String = factory.appConfigManager.toLog()

    override fun refreshAppConfig(completeFunc: () -> Unit) {
        // Runs on a new thread, and completeFunc is called on that thread, not on the caller's.
        thread(name = "appconfig") {
            factory.appConfigManager.refreshAppConfig()
            completeFunc()
        }
    }

    /**
     * The first entry on the account's directory servers whose name or address holds [filter], as
     * directory (GAL) data, when the compliance allows sharing the directory.
     */
    override fun searchCorporateContactLookupFromContacts(compliance: NxCompliance, filter: String, accountId: Long): GalResult.GalData? {
        // Returns null at once when directory sharing is not allowed or the text is blank.
        if (!compliance.isAllowGalShare() || filter.isBlank()) return null
        // encodeValue escapes filter metacharacters, so "a*b" becomes "a\2ab" and the user's text
        // cannot widen the search.
        val escaped = Filter.encodeValue(filter)
        // Matches any entry whose cn or mail contains the text, e.g. "sales" gives
        // (|(cn=*sales*)(mail=*sales*)).
        val search = Filter.create("(|(cn=*$escaped*)(mail=*$escaped*))")
        // Servers are tried in order, and the first one that returns a mail value ends the search.
        for (server in factory.lDAPRepository.getLDAPSettings(accountId)) {
            val url = LDAPURL("ldap", server.serverAddress, server.serverPort, DN(server.baseDN.orEmpty()), arrayOf("mail"), SearchScope.SUB, search)
            // Any failure of a download reads as null, so an unreachable server moves the search
            // on to the next one.
            val read = { attribute: String -> runCatching { factory.lDAPManager.downloadUrl(url.toString(), server, arrayOf(attribute)) }.getOrNull()?.let { String(it) } }
            val email = read("mail") ?: continue
            return GalResult.GalData().apply {
                put("emailAddress", email)
                // The display name may be null if this read fails.
                put("displayName", read("cn"))
            }
        }
        return null
    }

    override fun createLandingHandler(): LandingHandler = ConfigLandingHandler(factory)
}

/**
 * The first step of setting up an account under an app configuration: the configuration(s) the
 * enterprise server offers for the address, then its compliance.
 */
class ConfigLandingHandler(private val factory: DomainFactory) : LandingHandler {
    override suspend fun landing(param: LandingParam): LandingResult {
        val accounts = factory.accountRepository
        // An address that already has an account fails before any network call.
        if (accounts.findExistingAccount(param.emailAddress)) return LandingResult.Failed(LandingStatus.FailedDuplicateAccount)
        val appConfig = factory.appConfigManager.getAppConfig()
        val server = appConfig.enterpriseServerAddr
        var ids = emptyList<AppConfigId>()
        // A manual setup, or a configuration without an enterprise server, gets a fresh compliance
        // and no server round trip.
        val compliance = if (param.isManualSetup || server.isNullOrEmpty()) {
            factory.complianceRepository.createCompliance()
        } else {
            val url = try {
                factory.configDownloader.getConfigUrl(server)
            } catch (e: Exception) {
                return LandingResult.Failed(LandingStatus.FailedConfigUrl)
            }
            // Errors from this call are not caught here and reach the caller.
            ids = factory.configDownloader.getAppConfigList(server, url)
            // With two or more configurations and no valid choice in the parameters, the caller
            // gets the list to choose from instead of a result.
            if (ids.size > 1 && param.appConfigId.isInvalid) return LandingResult.SelectAppConfig(ids)
            try {
                // The downloaded compliance becomes the value of the try, and only a
                // ComplianceException is turned into FailedCompliance.
                factory.complianceRepository.downloadAppConfig(url)
            } catch (e: ComplianceException) {
                return LandingResult.Failed(LandingStatus.FailedCompliance)
            }
        }
        // The setup is the master one when no account exists yet.
        return LandingResult.Success(
            masterSetup = !accounts.hasAccount(),
            emailAddress = param.emailAddress,
            serverType = appConfig.appEmailServiceProvider.ordinal,
            serverUrl = compliance.host,
            compliance = compliance,
            appConfigIds = ids,
        )
    }
}

/** Sets up the configuration's account without asking the user: saved, its policy applied, then its folders synced. */
class AutoConfigImpl(
    private val factory: DomainFactory,
    private val restrictions: AppRestrictionManager,
    private val appConfig: AppConfig,
    private val callback: AutoConfig.Callback,
) : AutoConfig {
    /**
     * autoRun and requestKeyChain are written to and read from the saved state under matching
     * keys. active is not saved, so it starts false after recreation.
     */
    private var autoRun = false
    private var active = false
    private var requestKeyChain = false

    override fun dismissProgressDialog() {
        active = false
    }

    override fun checkPermissionIfNeed(autoRun: Boolean): Boolean {
        this.autoRun = autoRun
        // Records autoRun even when permissions are missing, so the permission result can resume
        // the setup.
        return factory.permissionManager.hasContactPermission() && factory.permissionManager.hasCalendarPermission()
    }

    override fun execute(account: AccountEntity, redirectUri: Boolean): Boolean {
        active = true
        // Saves first, then applies the configuration to the account, then finishes through
        // optionComplete with the account's own policy.
        factory.accountRepository.save(account)
        restrictions.updateAccount(account)
        return optionComplete(account, account.policy)
    }

    override fun optionComplete(account: AccountEntity, policy: PolicyEntity?): Boolean {
        factory.securityPolicyManager.setAccountPolicy(account, policy, account.securitySyncKey)
        folderSync(account, false)
        active = false
        // Always returns true after asking the callback to start the mail activity.
        callback.startMailActivity()
        return true
    }

    override fun folderSync(account: AccountEntity, ignorePing: Boolean) {
        factory.syncServiceManager.syncPendingFolderSyncOnly(account)
    }

    override fun onRequestPermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The grant results are not read; with autoRun set, the setup simply runs again for the
        // callback's account.
        if (autoRun) callback.account?.let { execute(it, false) }
    }

    override fun restoreState(state: Bundle) {
        autoRun = state.getBoolean("auto_run")
        requestKeyChain = state.getBoolean("request_key_chain")
    }

    override fun saveState(outState: Bundle) {
        outState.putBoolean("auto_run", autoRun)
        outState.putBoolean("request_key_chain", requestKeyChain)
    }

    /** Back from choosing a KeyChain certificate: the setup goes on. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Resumes only when a KeyChain request was made and autoRun is on; the request flag is
        // cleared either way.
        if (requestKeyChain && autoRun) callback.account?.let { execute(it, false) }
        requestKeyChain = false
    }

    override fun setAutoRun(autoRun: Boolean) {
        this.autoRun = autoRun
    }

    override fun isActive(): Boolean = active

    override fun setRequestKeyChain() {
        requestKeyChain = true
    }
}
