/*
 * Holds one device security policy in plain fields, which can be filled three ways: from a stored
 * Policy row, from a server's provisioning message, or by merging a compliance or app
 * configuration into an existing instance. The compliance merge only tightens the camera and
 * attachment rules, while the passcode setters replace the passcode rules as a whole. normalize
 * drops the passcode rules when there is no passcode and clamps negative counts to zero. toRow
 * turns the fields back into a Policy row, and setupCompliancePolicy compares two toRow results to
 * report whether its merge changed anything.
 */
package com.brivirix.hd3.data.model

import app.rendavan.desktop.schema.Policy
import com.brivirix.hd3.data.extension.toLong
import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.entity.PolicyEntity
import com.brivirix.hd3.domain.model.PasswordType
import com.brivirix.hd3.domain.model.ProvisionPolicy
import com.brivirix.hd3.domain.restriction.AppConfig
import com.brivirix.hd3.domain.restriction.NxCompliance
import com.brivirix.hd3.domain.restriction.NxGlobalCompliance

/**
 * Mutable holder of one Policy row implementing [PolicyEntity]. passwordMode is 0 for none, 1 for
 * a simple and 2 for a strong passcode, as ProvisionPolicy.PasswordMode numbers them.
 */
class PolicyProxy : PolicyEntity {
    /**
     * Stays NO_ID until the row is stored; from(row) copies the row's _id, while
     * from(ProvisionPolicy) leaves it NO_ID.
     */
    override var id: Long = Entity.NO_ID
    override var passwordMode: Int = 0
    override var passwordMinLength: Int = 0
    override var passwordMaxFails: Int = 0
    override var passwordExpirationDays: Int = 0
    override var passwordHistory: Int = 0
    override var passwordComplexChars: Int = 0
    override var maxScreenLockTime: Int = 0
    override var requireRemoteWipe: Boolean = false
    override var requireEncryption: Boolean = false
    override var requireEncryptionExternal: Boolean = false
    override var requireManualSyncWhenRoaming: Boolean = false
    override var dontAllowCamera: Boolean = false
    override var dontAllowAttachments: Boolean = false
    override var dontAllowHtml: Boolean = false
    override var maxAttachmentSize: Int = 0
    override var maxTextTruncationSize: Int = 0
    override var maxHtmlTruncationSize: Int = 0
    override var maxEmailLookback: Int = 0
    override var maxCalendarLookback: Int = 0
    override var passwordRecoveryEnabled: Boolean = false
    override var protocolPoliciesEnforced: String? = null
    override var protocolPoliciesUnsupported: String? = null
    override var allowBluetooth: Int = 0
    override var dontAllowSimpleDevicePassword: Boolean = false
    override var dontAllowStorageCard: Boolean = false
    override var dontAllowUnsignedApplications: Boolean = false
    override var dontAllowWiFi: Boolean = false
    override var dontAllowTextMessaging: Boolean = false
    override var dontAllowIrDA: Boolean = false
    override var dontAllowDesktopSync: Boolean = false
    override var dontAllowBrowser: Boolean = false
    override var dontAllowConsumerEmail: Boolean = false
    override var dontAllowRemoteDesktop: Boolean = false
    override var dontAllowInternetSharing: Boolean = false
    override var requireEncryptedSMIMEMessages: Boolean = false
    override var allowSMIMESoftCerts: Boolean = false
    override var allowSMIMEEncryptionAlgorithmNegotiation: Int = 0
    override var requireSignedSMIMEMessages: Boolean = false
    override var requireSignedSMIMEAlgorithm: Int = 0
    override var requireEncryptionSMIMEAlgorithm: Int = 0
    override var dontAllowPop3Imap: Boolean = false
    override var dontAllowUnsignedInstallationPackages: Boolean = false
    override var unapprovedInRomApplicationList: String? = null
    override var approvedInRomApplicationList: String? = null
    override var alphanumericDevicePasswordRequired: Boolean = false
    override var requireAccountOnlyRemoteWipe: Boolean = false

    /**
     * Chosen by passwordMode first and by the complex-character count second. Mode 0 gives
     * Unspecific and mode 1 gives Simple. Any other mode gives StrongComplex when
     * passwordComplexChars is above 0, else StrongAlphaNumeric. For example, mode 2 with 3 complex
     * characters gives StrongComplex, and mode 2 with 0 gives StrongAlphaNumeric.
     */
    override val dPManagerPasswordQuality: PasswordType
        get() = when {
            passwordMode == MODE_NONE -> PasswordType.Unspecific
            passwordMode == MODE_SIMPLE -> PasswordType.Simple
            passwordComplexChars > 0 -> PasswordType.StrongComplex
            else -> PasswordType.StrongAlphaNumeric
        }

    /**
     * The Int day count is multiplied by a Long constant, so the product is computed as a Long: 30
     * days give 30 × 86,400,000 = 2,592,000,000 ms, more than an Int holds, and 0 days give 0.
     */
    override val dPManagerPasswordExpirationTimeout: Long
        get() = passwordExpirationDays * DAY_MILLIS

    /**
     * Takes the account's compliance: its camera and attachment rules; false when there is none or
     * nothing changed.
     */
    override fun setupCompliancePolicy(compliance: NxCompliance?): Boolean {
        // A missing compliance changes nothing and reports false.
        compliance ?: return false
        // Snapshot of every column before the merge. The method reports a change by comparing it
        // with a fresh toRow() at the end, so only fields that toRow writes can count as changed.
        val before = toRow()
        // Only tightens: a camera that is already disallowed stays disallowed even when the
        // compliance allows it.
        dontAllowCamera = dontAllowCamera || !compliance.isAllowCamera()
        val maxSize = compliance.getUserDownloadableAttachmentsMaxSize()
        // A positive compliance limit replaces the current one when the current one is 0 or
        // larger; a compliance limit of 0 or below is ignored. For example, current 0 with
        // compliance 5000 gives 5000, current 3000 with compliance 5000 keeps 3000, and current
        // 8000 with compliance 5000 gives 5000.
        if (maxSize > 0 && (maxAttachmentSize == 0 || maxSize < maxAttachmentSize)) maxAttachmentSize = maxSize
        // As with the camera, the compliance can add the attachment ban but never lifts one the
        // policy already has.
        dontAllowAttachments = dontAllowAttachments || !compliance.isAllowSaveAttachment()
        return before != toRow()
    }

    /** A policy without a passcode keeps no passcode rules; negative values are unset. */
    override fun normalize() {
        // Clearing comes first so that a policy without a passcode drops every passcode rule. The
        // clamps below then hold for any mode; for example, a passwordMaxFails of -1 becomes 0
        // while a mode-2 policy keeps its other values.
        if (passwordMode == MODE_NONE) clearPasscodePolicy()
        passwordMinLength = maxOf(passwordMinLength, 0)
        passwordMaxFails = maxOf(passwordMaxFails, 0)
        passwordExpirationDays = maxOf(passwordExpirationDays, 0)
        passwordHistory = maxOf(passwordHistory, 0)
        maxScreenLockTime = maxOf(maxScreenLockTime, 0)
    }

    /**
     * Resets the mode to none along with every passcode rule, including
     * alphanumericDevicePasswordRequired. Rules such as dontAllowSimpleDevicePassword and
     * passwordRecoveryEnabled are left as they are.
     */
    override fun clearPasscodePolicy() {
        passwordMode = MODE_NONE
        passwordMinLength = 0
        passwordMaxFails = 0
        passwordExpirationDays = 0
        passwordHistory = 0
        passwordComplexChars = 0
        maxScreenLockTime = 0
        alphanumericDevicePasswordRequired = false
    }

    /**
     * True for any nonzero mode, not only MODE_SIMPLE and MODE_STRONG.
     */
    override fun hasPasscode(): Boolean = passwordMode != MODE_NONE

    /** The passcode rules of the global compliance, when it has a passcode policy. */
    override fun setPasscodePolicy(compliance: NxGlobalCompliance) {
        // Without a passcode policy, the current passcode rules are kept as they are rather than
        // cleared.
        if (!compliance.isPasscodePolicy) return
        setPasscode(
            compliance.passwordEnable == AppConfig.PASSCODE_ENABLE, compliance.passwordComplexity, compliance.passwordMinLength,
            compliance.passwordExpirationDays, compliance.passwordHistory, compliance.passwordMaxFailed,
            compliance.passwordLockTime, compliance.passwordComplexChar
        )
    }

    /** The passcode rules of the managed app configuration. */
    override fun setPasscodePolicy(appConfig: AppConfig) {
        // Applied every time, so an app configuration whose passcode is not enabled clears the
        // passcode rules.
        setPasscode(
            appConfig.passwordEnable == AppConfig.PASSCODE_ENABLE, appConfig.passwordComplexity, appConfig.passwordMinLength,
            appConfig.passwordExpirationDays, appConfig.passwordHistory, appConfig.passwordMaxFailed,
            appConfig.passwordLockTime, appConfig.passwordComplexChars
        )
    }

    /**
     * Shared by both setPasscodePolicy overloads. When the passcode is disabled, it clears the
     * passcode rules and ignores the other arguments. Otherwise any positive complexity gives
     * MODE_STRONG with alphanumeric passwords required, and a complexity of 0 or below gives
     * MODE_SIMPLE. For example, enabled with complexity 2 and minimum length 6 gives mode 2,
     * alphanumeric true and minimum length 6. Values are copied as given; normalize is what clamps
     * negatives.
     */
    private fun setPasscode(enabled: Boolean, complexity: Int, minLength: Int, expirationDays: Int, history: Int, maxFails: Int, lockTime: Int, complexChars: Int) {
        // clearPasscodePolicy returns Unit, so returning its result ends this Unit function right
        // after clearing.
        if (!enabled) return clearPasscodePolicy()
        passwordMode = if (complexity > 0) MODE_STRONG else MODE_SIMPLE
        alphanumericDevicePasswordRequired = complexity > 0
        passwordMinLength = minLength
        passwordExpirationDays = expirationDays
        passwordHistory = history
        passwordMaxFails = maxFails
        maxScreenLockTime = lockTime
        passwordComplexChars = complexChars
    }

    /**
     * The arguments are positional and must follow the column order of the Policy constructor; two
     * swapped columns of the same type would still compile. Booleans go through the toLong
     * extension and counts widen from Int to Long, and from(row) performs the reverse mapping.
     */
    fun toRow(): Policy = Policy(
        id, passwordMode.toLong(), passwordMinLength.toLong(), passwordMaxFails.toLong(),
        passwordExpirationDays.toLong(), passwordHistory.toLong(), passwordComplexChars.toLong(),
        maxScreenLockTime.toLong(), requireRemoteWipe.toLong(), requireEncryption.toLong(),
        requireEncryptionExternal.toLong(), requireManualSyncWhenRoaming.toLong(),
        dontAllowCamera.toLong(), dontAllowAttachments.toLong(), dontAllowHtml.toLong(),
        maxAttachmentSize.toLong(), maxTextTruncationSize.toLong(), maxHtmlTruncationSize.toLong(),
        maxEmailLookback.toLong(), maxCalendarLookback.toLong(), passwordRecoveryEnabled.toLong(),
        protocolPoliciesEnforced, protocolPoliciesUnsupported, allowBluetooth.toLong(),
        dontAllowSimpleDevicePassword.toLong(), dontAllowStorageCard.toLong(),
        dontAllowUnsignedApplications.toLong(), dontAllowWiFi.toLong(),
        dontAllowTextMessaging.toLong(), dontAllowIrDA.toLong(), dontAllowDesktopSync.toLong(),
        dontAllowBrowser.toLong(), dontAllowConsumerEmail.toLong(), dontAllowRemoteDesktop.toLong(),
        dontAllowInternetSharing.toLong(), requireEncryptedSMIMEMessages.toLong(),
        allowSMIMESoftCerts.toLong(), allowSMIMEEncryptionAlgorithmNegotiation.toLong(),
        requireSignedSMIMEMessages.toLong(), requireSignedSMIMEAlgorithm.toLong(),
        requireEncryptionSMIMEAlgorithm.toLong(), dontAllowPop3Imap.toLong(),
        dontAllowUnsignedInstallationPackages.toLong(), unapprovedInRomApplicationList,
        approvedInRomApplicationList, alphanumericDevicePasswordRequired.toLong(),
        requireAccountOnlyRemoteWipe.toLong()
    )

    companion object {
        const val MODE_NONE = 0
        const val MODE_SIMPLE = 1
        const val MODE_STRONG = 2
        // 86,400,000 ms per day, used by dPManagerPasswordExpirationTimeout.
        private const val DAY_MILLIS = 24L * 60 * 60 * 1000

        @JvmStatic
        fun from(row: Policy): PolicyProxy = PolicyProxy().also {
            it.id = row._id
            it.passwordMode = row.passwordMode.toInt()
            it.passwordMinLength = row.passwordMinLength.toInt()
            it.passwordMaxFails = row.passwordMaxFails.toInt()
            it.passwordExpirationDays = row.passwordExpirationDays.toInt()
            it.passwordHistory = row.passwordHistory.toInt()
            it.passwordComplexChars = row.passwordComplexChars.toInt()
            it.maxScreenLockTime = row.maxScreenLockTime.toInt()
            it.requireRemoteWipe = row.requireRemoteWipe != 0L
            it.requireEncryption = row.requireEncryption != 0L
            it.requireEncryptionExternal = row.requireEncryptionExternal != 0L
            it.requireManualSyncWhenRoaming = row.requireManualSyncWhenRoaming != 0L
            it.dontAllowCamera = row.dontAllowCamera != 0L
            it.dontAllowAttachments = row.dontAllowAttachments != 0L
            it.dontAllowHtml = row.dontAllowHtml != 0L
            it.maxAttachmentSize = row.maxAttachmentSize.toInt()
            it.maxTextTruncationSize = row.maxTextTruncationSize.toInt()
            it.maxHtmlTruncationSize = row.maxHtmlTruncationSize.toInt()
            it.maxEmailLookback = row.maxEmailLookback.toInt()
            it.maxCalendarLookback = row.maxCalendarLookback.toInt()
            it.passwordRecoveryEnabled = row.passwordRecoveryEnabled != 0L
            it.protocolPoliciesEnforced = row.protocolPoliciesEnforced
            it.protocolPoliciesUnsupported = row.protocolPoliciesUnsupported
            it.allowBluetooth = row.allowBluetooth.toInt()
            it.dontAllowSimpleDevicePassword = row.dontAllowSimpleDevicePassword != 0L
            it.dontAllowStorageCard = row.dontAllowStorageCard != 0L
            it.dontAllowUnsignedApplications = row.dontAllowUnsignedApplications != 0L
            it.dontAllowWiFi = row.dontAllowWiFi != 0L
            it.dontAllowTextMessaging = row.dontAllowTextMessaging != 0L
            it.dontAllowIrDA = row.dontAllowIrDA != 0L
            it.dontAllowDesktopSync = row.dontAllowDesktopSync != 0L
            it.dontAllowBrowser = row.dontAllowBrowser != 0L
            it.dontAllowConsumerEmail = row.dontAllowConsumerEmail != 0L
            it.dontAllowRemoteDesktop = row.dontAllowRemoteDesktop != 0L
            it.dontAllowInternetSharing = row.dontAllowInternetSharing != 0L
            it.requireEncryptedSMIMEMessages = row.requireEncryptedSMIMEMessages != 0L
            it.allowSMIMESoftCerts = row.allowSMIMESoftCerts != 0L
            it.allowSMIMEEncryptionAlgorithmNegotiation = row.allowSMIMEEncryptionAlgorithmNegotiation.toInt()
            it.requireSignedSMIMEMessages = row.requireSignedSMIMEMessages != 0L
            it.requireSignedSMIMEAlgorithm = row.requireSignedSMIMEAlgorithm.toInt()
            it.requireEncryptionSMIMEAlgorithm = row.requireEncryptionSMIMEAlgorithm.toInt()
            it.dontAllowPop3Imap = row.dontAllowPop3Imap != 0L
            it.dontAllowUnsignedInstallationPackages = row.dontAllowUnsignedInstallationPackages != 0L
            it.unapprovedInRomApplicationList = row.unapprovedInRomApplicationList
            it.approvedInRomApplicationList = row.approvedInRomApplicationList
            it.alphanumericDevicePasswordRequired = row.alphanumericDevicePasswordRequired != 0L
            it.requireAccountOnlyRemoteWipe = row.requireAccountOnlyRemoteWipe != 0L
        }

        /** A policy made of the rules a server's provisioning sent; the rules it left out are unset. */
        @JvmStatic
        fun from(temp: ProvisionPolicy): PolicyProxy = PolicyProxy().also {
            temp.passwordMode?.let { mode -> it.passwordMode = mode.value }
            temp.passwordMinLength?.let { v -> it.passwordMinLength = v }
            temp.passwordMaxFails?.let { v -> it.passwordMaxFails = v }
            temp.passwordExpirationDays?.let { v -> it.passwordExpirationDays = v }
            temp.passwordHistory?.let { v -> it.passwordHistory = v }
            temp.passwordComplexChars?.let { v -> it.passwordComplexChars = v }
            temp.maxScreenLockTime?.let { v -> it.maxScreenLockTime = v }
            temp.requireRemoteWipe?.let { v -> it.requireRemoteWipe = v }
            temp.requireAccountOnlyRemoteWipe?.let { v -> it.requireAccountOnlyRemoteWipe = v }
            temp.requireDeviceEncryption?.let { v -> it.requireEncryption = v }
            temp.requireEncryptionExternal?.let { v -> it.requireEncryptionExternal = v }
            temp.requireManualSyncWhenRoaming?.let { v -> it.requireManualSyncWhenRoaming = v }
            temp.dontAllowCamera?.let { v -> it.dontAllowCamera = v }
            temp.dontAllowAttachments?.let { v -> it.dontAllowAttachments = v }
            temp.dontAllowHtml?.let { v -> it.dontAllowHtml = v }
            temp.maxAttachmentSize?.let { v -> it.maxAttachmentSize = v }
            temp.maxEmailBodyTruncationSize?.let { v -> it.maxTextTruncationSize = v }
            temp.maxEmailHTMLBodyTruncationSize?.let { v -> it.maxHtmlTruncationSize = v }
            temp.maxEmailAgeFilter?.let { v -> it.maxEmailLookback = v }
            temp.maxCalendarAgeFilter?.let { v -> it.maxCalendarLookback = v }
            temp.passwordRecoveryEnabled?.let { v -> it.passwordRecoveryEnabled = v }
            temp.allowBluetooth?.let { v -> it.allowBluetooth = v }
            temp.dontAllowSimpleDevicePassword?.let { v -> it.dontAllowSimpleDevicePassword = v }
            temp.dontAllowStorageCard?.let { v -> it.dontAllowStorageCard = v }
            temp.dontAllowUnsignedApplications?.let { v -> it.dontAllowUnsignedApplications = v }
            temp.dontAllowWiFi?.let { v -> it.dontAllowWiFi = v }
            temp.dontAllowTextMessaging?.let { v -> it.dontAllowTextMessaging = v }
            temp.dontAllowIrDA?.let { v -> it.dontAllowIrDA = v }
            temp.dontAllowDesktopSync?.let { v -> it.dontAllowDesktopSync = v }
            temp.dontAllowBrowser?.let { v -> it.dontAllowBrowser = v }
            temp.dontAllowConsumerEmail?.let { v -> it.dontAllowConsumerEmail = v }
            temp.dontAllowRemoteDesktop?.let { v -> it.dontAllowRemoteDesktop = v }
            temp.dontAllowInternetSharing?.let { v -> it.dontAllowInternetSharing = v }
            temp.requireEncryptedSMIMEMessages?.let { v -> it.requireEncryptedSMIMEMessages = v }
            temp.allowSMIMESoftCerts?.let { v -> it.allowSMIMESoftCerts = v }
            temp.allowSMIMEEncryptionAlgorithmNegotiation?.let { v -> it.allowSMIMEEncryptionAlgorithmNegotiation = v }
            temp.requireSignedSMIMEMessages?.let { v -> it.requireSignedSMIMEMessages = v }
            temp.requireSignedSMIMEAlgorithm?.let { v -> it.requireSignedSMIMEAlgorithm = v }
            temp.requireEncryptionSMIMEAlgorithm?.let { v -> it.requireEncryptionSMIMEAlgorithm = v }
            temp.dontAllowPop3Imap?.let { v -> it.dontAllowPop3Imap = v }
            temp.dontAllowUnsignedInstallationPackages?.let { v -> it.dontAllowUnsignedInstallationPackages = v }
            temp.alphanumericDevicePasswordRequired?.let { v -> it.alphanumericDevicePasswordRequired = v }
        }
    }
}
