/*
 * Keeps, and answers questions about, each account's compliance, stored under the account's
 * address. A compliance is either downloaded as an XML map from the account's mail server and
 * parsed by complianceBundle, or rebuilt by the repository from the app configuration. Most
 * app-wide answers read the master account's compliance, found through the repository's master
 * email, or the repository's global compliance; per-account answers look up the account's own.
 * refresh and doCompliance read the kept compliance before replacing it, so that
 * ComplianceChangeSet can report what changed. Every lookup goes to the repository; nothing is
 * cached here.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import android.os.Bundle
import android.util.Xml
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.SharedOkHttpClient
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.entity.PolicyEntity
import com.brivirix.hd3.domain.manager.ComplianceManager
import com.brivirix.hd3.domain.manager.ComplianceManager.Companion.NINE_COMPLIANCE_PATH
import com.brivirix.hd3.domain.model.AppConfigStoreType
import com.brivirix.hd3.domain.model.ComplianceResult
import com.brivirix.hd3.domain.model.workspace.ChatMemberOfRoomAttribute
import com.brivirix.hd3.domain.model.workspace.WorkspaceRoomPermission
import com.brivirix.hd3.domain.model.workspace.createWorkspacePermission
import com.brivirix.hd3.domain.restriction.AllowSyncOption
import com.brivirix.hd3.domain.restriction.AppConfig
import com.brivirix.hd3.domain.restriction.AppPersonalRestriction
import com.brivirix.hd3.domain.restriction.ICompliance
import com.brivirix.hd3.domain.restriction.IComplianceChangeSet
import com.brivirix.hd3.domain.restriction.NxCompliance
import com.brivirix.hd3.domain.restriction.NxComplianceResult
import com.brivirix.hd3.domain.restriction.NxComplianceSerializer
import com.brivirix.hd3.domain.status.restriction.AppWebDAVConfiguration
import com.rework.foundation.model.calcarddav.DAVServiceType
import com.brivirix.hd3.domain.status.restriction.WebDavTransportSecurity
import com.brivirix.nfm.NFMVeritas
import com.rework.foundation.model.appconfig.AppCalDAVConfiguration
import com.rework.foundation.model.appconfig.AppCardDAVConfiguration
import java.io.InputStream
import kotlin.concurrent.thread
import okhttp3.Credentials
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser

/**
 * What an account may do: its compliance, downloaded from its server's compliance file or built
 * from the app configuration, and the app-wide (master account's) settings drawn from it.
 */
class ComplianceManagerImpl(private val context: Context, private val factory: DomainFactory) : ComplianceManager {
    /**
     * A getter, so the factory's current repository is used at each access.
     */
    private val repository get() = factory.complianceRepository

    /**
     * Null when no master email is set, when it is empty, or when nothing is kept for it.
     */
    private fun masterCompliance(): NxCompliance? = repository.masterEmail?.takeIf { it.isNotEmpty() }?.let { getCompliance(it) }

    /**
     * False when no app configuration can be obtained.
     */
    override fun getSupportRestriction(): Boolean = factory.appConfigManager.requestAppConfig()?.hasRestriction() == true

    /**
     * Fetches the compliance file from the account's server ([NINE_COMPLIANCE_PATH], with the
     * account's sign-in) and keeps its compliance under [saveKey], or the address without one.
     */
    override fun downloadCompliance(emailAddress: String, saveKey: String?): NxComplianceResult {
        // The key is fixed before any work, so even a failed result names where the compliance
        // would have been kept.
        val result = NxComplianceResult().apply { key = saveKey ?: emailAddress }
        try {
            val accounts = factory.accountRepository
            val hostAuth = accounts.getOrCreateHostAuthRecv(accounts.findAccountIgnoreCase(emailAddress))
            // Basic authentication from the receiving host's login; a missing password is sent as
            // an empty string.
            val request = Request.Builder().url(complianceUrl(hostAuth))
                .header("Authorization", Credentials.basic(hostAuth.login.first, hostAuth.login.second?.toInsecureString() ?: ""))
                .build()
            SharedOkHttpClient.client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // The HTTP status becomes the error, for example 401 for rejected credentials,
                    // and the kept compliance is left untouched.
                    result.error = response.code
                    return result
                }
                val bundle = complianceBundle(response.body!!.byteStream())
                // The downloaded map is read the same way as a work-profile app configuration.
                val compliance = AppPersonalRestriction(AppConfigStoreType.WorkProfile, factory, bundle).createCompliance()
                // The old compliance is removed first, so a later restore under this key reads the
                // file saved next.
                repository.removeCompliance(result.key)
                NxComplianceSerializer(context, NxCompliance.buildComplianceFilename(context, result.key), factory.fileManager).save(compliance)
                result.compliance = compliance
            }
        } catch (e: Exception) {
            LogTimber.tag("Compliance").wtf(e, "download of %s failed", emailAddress)
            // Parsing, network and storage failures all end here. They are marked -1, which no
            // HTTP status uses.
            result.error = -1
        }
        return result
    }

    private fun complianceUrl(hostAuth: HostAuthEntity): String {
        // The scheme follows the host's SSL setting. A port of 0 or less is left out so the
        // scheme's default applies, while port 8443 gives host:8443.
        val scheme = if (hostAuth.shouldUseSsl()) "https" else "http"
        val port = if (hostAuth.port > 0) ":${hostAuth.port}" else ""
        return "$scheme://${hostAuth.address}$port$NINE_COMPLIANCE_PATH"
    }

    /**
     * A null value, or whatever ofOrNull rejects, gives null, and the DAV getters below then
     * return null.
     */
    private fun davConfiguration(type: DAVServiceType, value: String?) = AppWebDAVConfiguration.ofOrNull(type, value)

    /**
     * Only SSL_TLS counts as secure; any other transport security maps to false.
     */
    override fun getAppCalDavConfiguration(): AppCalDAVConfiguration? =
        davConfiguration(DAVServiceType.CalDAV, masterCompliance()?.appCalDavConfiguration)
            ?.let { AppCalDAVConfiguration(it.serverAddress, it.port, it.transportSecurity == WebDavTransportSecurity.SSL_TLS) }

    override fun getAppCardDavConfiguration(): AppCardDAVConfiguration? =
        davConfiguration(DAVServiceType.CardDAV, masterCompliance()?.appCardDavConfiguration)
            ?.let { AppCardDAVConfiguration(it.serverAddress, it.port, it.transportSecurity == WebDavTransportSecurity.SSL_TLS) }

    /** Tells [callback] the address's compliance, downloading it when none is kept yet. */
    override fun checkComplianceAsync(emailAddress: String?, callback: ComplianceManager.ComplianceCallback?) {
        // A null or empty address returns at once, and the callback is never called.
        if (emailAddress.isNullOrEmpty()) return
        // Each call starts its own thread, and the callback runs on that thread, not on the
        // caller's.
        thread(name = "compliance") {
            // A kept compliance is preferred, and a download happens only when none is stored. A
            // failed download leaves the callback uncalled.
            val compliance = getCompliance(emailAddress) ?: downloadCompliance(emailAddress, null).compliance
            if (compliance != null) callback?.onCompliance(compliance)
        }
    }

    override fun getCompliance(key: String?): NxCompliance? = key?.let { repository.restoreCompliance(it) }

    /** Downloads a compliance-enabled account's compliance again, else rebuilds it from the app configuration. */
    override fun refresh(accountId: Long, emailAddress: String?, isComplianceEnabledAccount: Boolean): ComplianceResult? {
        // Null when neither the argument nor the account id yields an address.
        val email = emailAddress ?: factory.accountRepository.getAccountEmail(accountId) ?: return null
        // Read before the new compliance replaces it in storage, because the change set needs it.
        val before = getCompliance(email)
        val after = if (isComplianceEnabledAccount) downloadCompliance(email, null).compliance
        else repository.doCompliance(email, email, isMasterEmail(email))
        // Null when the download or rebuild produced no compliance.
        return after?.let { ComplianceResult(it, ComplianceChangeSet(before, it), deviceId = it.deviceId, textPlainParams = it.isRequestParamTextPlain) }
    }

    /**
     * Only reads the compliance: true when it marks this server type and host, false when there is
     * no compliance.
     */
    override fun updateModernAuthenticationEnforcedServerIfNeed(compliance: NxCompliance?, account: AccountEntity, type: Int, hostUrl: String): Boolean =
        compliance?.isModernAuthenticationEnforcedServer(type, hostUrl) == true

    override fun canURLRedirection(): Boolean = repository.restoreGlobalCompliance().canURLRedirection()

    override fun updateModernAuthenticationEnforcedServerIfNeed(account: AccountEntity, type: Int, hostUrl: String): Boolean =
        updateModernAuthenticationEnforcedServerIfNeed(getCompliance(account.emailAddress), account, type, hostUrl)

    /** Message bodies and attachments are kept encrypted when the app configuration enforces storage encryption. */
    override fun needInAppEncryption(): Boolean = factory.appConfigManager.requestAppConfig()?.isEnforceEncryptionStorage == true

    override fun setupCompliancePolicy(policy: PolicyEntity): Boolean = policy.setupCompliancePolicy(masterCompliance())

    override fun isPasswordPolicyRestricted(): Boolean = repository.restoreGlobalCompliance().passwordEnable == AppConfig.PASSCODE_ENABLE

    /**
     * False without a master compliance.
     */
    override fun getAlwaysSecure(): Boolean = masterCompliance()?.let { it.isUseSSL && !it.isUseTrustSSL } ?: false

    /**
     * An unset master email never matches a given address.
     */
    override fun isMasterEmail(emailAddress: String): Boolean = repository.masterEmail.equals(emailAddress, ignoreCase = true)

    override fun getIgnoreExchangePolicy(): Boolean = repository.restoreGlobalCompliance().ignoreExchangePolicy

    /**
     * An empty string when no master email is set.
     */
    override fun getEmailAddress(): String = repository.masterEmail ?: ""

    override fun isPasscodePolicy(): Boolean = repository.restoreGlobalCompliance().isPasscodePolicy

    override fun getVeritas(account: AccountEntity?): NFMVeritas {
        // The compliance is looked up once, and the returned object keeps answering from that
        // snapshot.
        val compliance = account?.emailAddress?.let { getCompliance(it) }
        return object : NFMVeritas {
            /**
             * The menu shows when at least one EV configuration exists.
             */
            override fun isShowMenu() = !compliance?.getAppVeritasEvConfigurations().isNullOrEmpty()
            override fun getFlags() = NxCompliance.getFlags(compliance)
        }
    }

    /**
     * 0 when the account has no kept compliance.
     */
    override fun getUserDownloadableAttachmentsMaxSize(accountEmail: String): Int =
        getCompliance(accountEmail)?.getUserDownloadableAttachmentsMaxSize() ?: 0

    /**
     * True when there is no master compliance or it sets no device id.
     */
    override fun getCanChangeDeviceId(): Boolean = masterCompliance()?.deviceId.isNullOrEmpty()

    /**
     * Threaded view is the default when no master compliance exists.
     */
    override fun getDefaultShowAsConversation(): Boolean = masterCompliance()?.isUserOrganizeByThread() ?: true

    /** Rebuilds the account's compliance from the app configuration and tells what changed. */
    override fun doCompliance(account: AccountEntity?, accountEmailAddress: String, hostAuth: HostAuthEntity?): ComplianceResult? {
        val before = getCompliance(accountEmailAddress)
        // A call without an account is treated as being for the master, so the master's rules are
        // applied.
        val after = repository.doCompliance(accountEmailAddress, accountEmailAddress, isMasterEmail(accountEmailAddress) || account == null)
            ?: return null
        return ComplianceResult(after, ComplianceChangeSet(before, after), deviceId = after.deviceId, textPlainParams = after.isRequestParamTextPlain)
    }

    override fun doGuestCompliance(account: AccountEntity?): ComplianceResult? {
        // With no account, or nothing kept, before is null, which the change set treats as a
        // change.
        val before = account?.emailAddress?.let { getCompliance(it) }
        // Null when no guest compliance is stored.
        val guest = repository.restoreGuestCompliance() ?: return null
        return ComplianceResult(guest, guestComplianceChangeSet = ComplianceChangeSet(before, guest), deviceId = guest.deviceId)
    }

    override fun getFavoriteFolders(): String? = repository.restoreGlobalCompliance().userFavoriteFolders

    /** Corporate contacts come from LDAP when the account's compliance allows their sync and names LDAP servers. */
    override fun runLdapSearchContactServiceIfNeed(account: AccountEntity): Boolean {
        // False when the account has no kept compliance.
        val compliance = getCompliance(account.emailAddress) ?: return false
        return compliance.isAllowCorporateContactsSync() && !compliance.getAppCorporateContactsLDAPConfigurations().isNullOrEmpty()
    }

    /**
     * -1 when no app configuration is available.
     */
    override fun getPolicyMaxEmailLookback(): Int = factory.appConfigManager.requestAppConfig()?.policyMaxLookback ?: -1

    override fun getAllowSyncOption(account: AccountEntity): AllowSyncOption =
        NxCompliance.getAllowSyncOption(getCompliance(account.emailAddress))

    /**
     * Null without a master compliance.
     */
    override fun currentWorkspaceId(): Int? = (masterCompliance() as ICompliance?)?.workspaceId

    override fun currentAppConfigId(): Int? = (masterCompliance() as ICompliance?)?.appConfigId

    /** The account's compliance flags (NxCompliance.FLAGS_*). */
    override fun updateAccountFlags(account: AccountEntity): Int = NxCompliance.getFlags(getCompliance(account.emailAddress))

    override fun createOrGetWorkspacePermission(chatMemberOfRoomAttribute: ChatMemberOfRoomAttribute): WorkspaceRoomPermission =
        createWorkspacePermission(chatMemberOfRoomAttribute, factory.workspaceRepository.workspaceRole)
}

/** What changed between two compliances, a data kind each (0 unchanged, 1 now allowed, 2 now restricted). */
class ComplianceChangeSet(private val before: NxCompliance?, private val after: NxCompliance) : IComplianceChangeSet {
    /**
     * A missing before counts as unrestricted. Kind 1 going from unrestricted to restricted gives
     * 2, and going back gives 1.
     */
    private fun change(kind: Int): Int {
        val was = before?.isSyncRestriction(kind) ?: false
        val now = after.isSyncRestriction(kind)
        return if (was == now) 0 else if (now) 2 else 1
    }

    /**
     * 1 when anything changed, which includes the first compliance an account gets.
     */
    override fun getAction(): Int = if (isChanged()) 1 else 0
    override fun getEmail(): Int = change(1)
    override fun getCalendar(): Int = change(2)
    override fun getContacts(): Int = change(3)
    override fun getTasks(): Int = change(4)
    override fun getNotes(): Int = change(5)
    /**
     * A first compliance, with no before, always counts as changed.
     */
    override fun isChangedCompliance(): Boolean = before == null || !before.isEqual(after, true)
    /**
     * Also true when there is no before.
     */
    override fun isSyncChanged(): Boolean = before?.equalsSyncAllowSet(after) != true
    override fun isChanged(): Boolean = isChangedCompliance() || isSyncChanged()
}

/**
 * Reads a compliance or app configuration file: a `<map>` of `<string name="Key">value</string>`,
 * `<boolean name="Key" value="true"/>`, `<int .../>` and `<long .../>` entries, keyed as the app
 * configuration is.
 */
fun complianceBundle(input: InputStream): Bundle {
    val bundle = Bundle()
    val parser = Xml.newPullParser()
    parser.setInput(input, null)
    // Walks every parser event. Only start tags carrying a name attribute become entries, so the
    // map root and unnamed tags are skipped.
    while (parser.next() != XmlPullParser.END_DOCUMENT) {
        if (parser.eventType != XmlPullParser.START_TAG) continue
        val name = parser.getAttributeValue(null, "name") ?: continue
        val value = parser.getAttributeValue(null, "value")
        // nextText moves the parser to the string's end tag. A boolean with no value reads as
        // false, and int name K with value 5 gives putInt of K and 5. An int or long with a
        // missing or non-numeric value throws, which downloadCompliance turns into error -1.
        // Unknown tag names are ignored, and a repeated name keeps its last value.
        when (parser.name) {
            "string" -> bundle.putString(name, parser.nextText())
            "boolean" -> bundle.putBoolean(name, value.toBoolean())
            "int" -> bundle.putInt(name, value.toInt())
            "long" -> bundle.putLong(name, value.toLong())
        }
    }
    return bundle
}
