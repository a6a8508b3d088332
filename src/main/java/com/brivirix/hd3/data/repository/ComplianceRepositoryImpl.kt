/*
 * Builds, stores and reads the compliance of each account through one lazily made
 * NxComplianceStorage, which is dropped after a removal. Global settings, guest compliance and the
 * inline image method all come from the compliance of the master address. That address is held in
 * RestrictionStorageImpl, where an empty string means none. A compliance can also be built from a
 * compliance file downloaded into a temporary cache file. The mailbox filters keep only those
 * authorities that the compliance does not restrict from sync.
 */
package com.brivirix.hd3.data.repository

import android.accounts.Account
import android.content.Context
import com.brivirix.hd3.data.manager.RestrictionStorageImpl
import com.brivirix.hd3.data.manager.complianceBundle
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.exception.ComplianceException
import com.brivirix.hd3.domain.model.AppConfigStoreType
import com.brivirix.hd3.domain.model.MailboxKind
import com.brivirix.hd3.domain.repository.ComplianceRepository
import com.brivirix.hd3.domain.restriction.AppConfigId
import com.brivirix.hd3.domain.restriction.AppPersonalRestriction
import com.brivirix.hd3.domain.restriction.NxCompliance
import com.brivirix.hd3.domain.restriction.NxComplianceStorage
import com.brivirix.hd3.domain.restriction.NxGlobalCompliance
import com.brivirix.hd3.domain.status.InlineImageFetchMethod
import java.io.File

/**
 * The compliance of each account, kept encrypted in a file an account through
 * [NxComplianceStorage], built from the app configuration or from a downloaded compliance file.
 */
class ComplianceRepositoryImpl(private val context: Context, private val factory: DomainFactory) : ComplianceRepository {
    private val restrictionStorage = RestrictionStorageImpl(context)

    @Volatile
    private var storage: NxComplianceStorage? = null

    /** A new storage drops the compliance it had cached. */
    private fun storage(): NxComplianceStorage = storage ?: NxComplianceStorage(
        context, factory.appConfigManager, restrictionStorage, factory.accountRepository, factory.fileManager
    ).also { storage = it }

    override fun restoreGlobalCompliance(): NxGlobalCompliance {
        // When there is no master address or no stored compliance for it, the defaults of a new
        // NxGlobalCompliance are returned.
        val global = NxGlobalCompliance()
        val master = masterEmail
        val compliance = if (master.isNullOrEmpty()) null else restoreCompliance(master)
        if (compliance != null) {
            global.emailAddress = master
            global.ignoreExchangePolicy = compliance.isIgnoreExchangePolicy()
            global.allowNotificationPreview = compliance.isAllowNotificationPreview()
            global.passwordEnable = compliance.getPasswordEnable()
            global.passwordComplexity = compliance.getPasswordComplexity()
            global.passwordMinLength = compliance.getPasswordMinLength()
            global.passwordExpirationDays = compliance.getPasswordExpirationDays()
            global.passwordHistory = compliance.getPasswordHistory()
            global.passwordMaxFailed = compliance.getPasswordMaxFailed()
            global.passwordLockTime = compliance.getPasswordLockTime()
            global.passwordComplexChar = compliance.getPasswordComplexChar()
            global.contactsFieldsLevel = compliance.getContactsFieldsLevel()
            global.userFavoriteFolders = compliance.getUserFavoriteFolders()
            global.appDisableURLRedirection = compliance.isAppDisableURLRedirection()
        }
        return global
    }

    override fun restoreCompliance(accountEntity: AccountEntity): NxCompliance? =
        accountEntity.emailAddress?.let { restoreCompliance(it) }

    /**
     * Unlike doCompliance, this passes no connected account and false as its last flag.
     */
    override fun restoreCompliance(id: String): NxCompliance? = storage().getCompliance(id, null, false)

    /**
     * Null when there is no master address or nothing stored for it.
     */
    override fun restoreGuestCompliance(): NxCompliance? =
        masterEmail?.takeIf { it.isNotEmpty() }?.let { restoreCompliance(it) }?.createGuestCompliance()

    override fun createCompliance(): NxCompliance = factory.appConfigManager.getAppConfig().createCompliance()

    override fun createGuestCompliance(): NxCompliance = factory.appConfigManager.getAppConfig().createGuestCompliance()

    override fun createGuestCompliance(guestUserCompliance: NxCompliance): NxCompliance = guestUserCompliance.createGuestCompliance()

    /** Inline images of an Exchange account whose compliance names an EWS address come over EWS. */
    override fun getInlineFetchMethod(): InlineImageFetchMethod {
        val master = masterEmail
        val ewsUrl = if (master.isNullOrEmpty()) null else restoreCompliance(master)?.ewsUrl
        // Only the master address's compliance counts here. A missing or empty EWS address falls
        // back to fetching as attachments.
        return if (ewsUrl.isNullOrEmpty()) InlineImageFetchMethod.Attachment else InlineImageFetchMethod.Ews
    }

    /** Downloads the compliance file at [configUrl] and builds its compliance. */
    override fun downloadAppConfig(configUrl: String): NxCompliance {
        // A blank address fails before any file is made, and an empty string stands in when there
        // is no master address.
        if (configUrl.isBlank()) throw ComplianceException(ComplianceException.ErrorCode.FailedUrl, masterEmail ?: "")
        // The temporary file is deleted in the finally block, whether the download or the parsing
        // succeeds or throws.
        val file = File.createTempFile("appconfig", ".xml", context.cacheDir)
        try {
            if (!factory.configDownloader.download(AppConfigId.default, file.path, configUrl)) {
                throw ComplianceException(ComplianceException.ErrorCode.FailedDownload, masterEmail ?: "", configUrl)
            }
            val bundle = file.inputStream().use { complianceBundle(it) }
            // The downloaded bundle is read as a work-profile store.
            return AppPersonalRestriction(AppConfigStoreType.WorkProfile, factory, bundle).createCompliance()
        } finally {
            file.delete()
        }
    }

    /**
     * Rebuilds the compliance of [accountId] (an address) from the app configuration and keeps it
     * under [connectedAccountId]; an account that is not the main one gets the guest compliance.
     */
    override fun doCompliance(accountId: String, connectedAccountId: String?, isMainAccount: Boolean): NxCompliance? {
        // If the rebuild gives nothing, the stored compliance is used instead.
        val compliance = storage().getCompliance(accountId, connectedAccountId, true) ?: restoreCompliance(accountId)
        return if (isMainAccount) compliance else compliance?.createGuestCompliance()
    }

    override fun removeCompliance(id: String) {
        storage().removeCompliance(id)
        // Clearing the field makes the next call build a new storage.
        storage = null
    }

    override fun clearMasterEmail() {
        // The empty string is what the master address checks here treat as no master.
        restrictionStorage.masterEmail = ""
    }

    override fun getMasterEmail(): String = restrictionStorage.masterEmail

    override fun setMasterEmail(masterAddress: String?) {
        restrictionStorage.masterEmail = masterAddress ?: ""
    }

    /**
     * Builds a new set, leaving the input untouched, and keeps the authorities whose mailbox kind
     * is not restricted.
     */
    override fun filterComplianceMailboxes(fullboxes: Set<String>, compliance: NxCompliance): Set<String> =
        fullboxes.filterTo(HashSet()) { !compliance.isSyncRestriction(MailboxKind.getKind(it)) }

    override fun getAuthsToSyncWithCompliance(amAccount: Account, accountEntity: AccountEntity): Set<String> {
        // Takes every kind from KIND_EMAIL to KIND_NOTES as an integer range. NxCompliance.DEFAULT
        // is used when the account has no stored compliance.
        val authorities = (MailboxKind.KIND_EMAIL..MailboxKind.KIND_NOTES).mapTo(HashSet()) { MailboxKind.getAuthority(it) }
        return filterComplianceMailboxes(authorities, restoreCompliance(accountEntity) ?: NxCompliance.DEFAULT)
    }
}
