/*
 * Declares the compliance and configuration settings the app reads: server connection details, the
 * device identity, sync permissions for the primary and secondary accounts, sharing and capture
 * controls, password rules, branding, certificates and per-user display preferences. Most members
 * are read-only getters, while the device identity, spam forwarding and connection fields are
 * `var` properties that callers can also write. The interface holds no state and sets no order of
 * calls, so everything about storing or deriving a value belongs to the implementing class.
 */
package com.brivirix.hd3.domain.restriction

import com.brivirix.hd3.domain.model.appconfig.AppDocViewerServerConfigurations
import com.brivirix.hd3.domain.status.restriction.AppSMTPConfiguration
import com.brivirix.hd3.domain.status.restriction.AppServiceTransmissionProtocol

interface ICompliance {

    /**
     * Nullable `String?` returns leave absence to the caller, whereas the LDAP configuration and
     * default categories getters below are non-null and must always give back a string.
     */
    fun getEnterpriseServerAddr(): String?

    fun getAppLDAPConfigurations(): String

    fun getAppDefaultCategories(): String

    fun getUserSignature(): String?

    fun isUserSyncSystemContactsStorage(): Boolean

    /**
     * The `isUser...` and `isAllow...` sync members are separate; this interface does not combine
     * a user setting with its permission, so callers must check both.
     */
    fun isUserSyncSystemCalendarStorage(): Boolean

    fun isAllowSyncSystemCalendarStorage(): Boolean

    fun isAllowSyncSystemContactsStorage(): Boolean

    /**
     * `deviceId` and `deviceIdPrefix` are writable and nullable, so code that reads them must
     * handle null even after a write elsewhere.
     */
    var deviceId: String?

    var deviceIdPrefix: String?

    var isRequestParamTextPlain: Boolean

    /**
     * The flag that deletes after spam forwarding and the forwarding address are separate members,
     * and nothing here requires the address to be non-null when the flag is true.
     */
    var isEnforceDeletionOnSpamForwarding: Boolean

    var appSpamForwardingEmail: String?

    var ewsUrl: String?

    var host: String?

    var port: Int

    /**
     * `isUseSSL` and `isUseTrustSSL` are independent Booleans; the interface sets no rule that one
     * implies the other.
     */
    var isUseSSL: Boolean

    var isUseTrustSSL: Boolean

    /**
     * Sync range, download size and message format are bare `Int` codes with no unit or range
     * given here, so check the implementation before writing new values.
     */
    var userEmailSyncRange: Int

    var userEmailDownloadSize: Int

    var userMessageFormat: Int

    var isAllowEWSConnectivity: Boolean

    /**
     * Unlike the connection fields, `workspaceId` and `appConfigId` are read-only and may be null.
     */
    val workspaceId: Int?

    val appConfigId: Int?

    fun getDocViewerServerConfigurations(): AppDocViewerServerConfigurations?

    fun getAppRubusPackageName(): String?

    fun getPublisher(): String?

    fun getSecondaryHost(): String?

    fun getLicenseNumber(): String?

    fun getClientAlias(): String?

    fun getBrandingBackground(): String?

    fun getBrandingLogo(): String?

    fun getBrandingName(): String?

    fun getBrandingColor(): String?

    fun isAllowCalendarSync(): Boolean

    /**
     * Each data type has its own sync flag, and the secondary account flags further down are
     * separate members, so allowing a type for the primary account does not allow it for secondary
     * accounts.
     */
    fun isAllowContactsSync(): Boolean

    fun isAllowTasksSync(): Boolean

    fun isAllowNotesSync(): Boolean

    fun isAllowEmailSync(): Boolean

    fun isAllowSecondaryAccountCalendarSync(): Boolean

    fun isAllowSecondaryAccountContactsSync(): Boolean

    fun isAllowSecondaryAccountTasksSync(): Boolean

    fun isAllowSecondaryAccountNotesSync(): Boolean

    fun isAllowSecondaryAccountEmailSync(): Boolean

    fun isAllowLogging(): Boolean

    fun isAllowPrint(): Boolean

    fun isAllowShareContents(): Boolean

    fun isAllowShareAttachment(): Boolean

    fun isAllowSaveAttachment(): Boolean

    fun isAllowGalShare(): Boolean

    fun isAllowDeleteOwnAccount(): Boolean

    fun isAllowNotificationPreview(): Boolean

    fun isIgnoreExchangePolicy(): Boolean

    fun getUserDomain(): String?

    fun getUserDefaultCalendar(): String?

    fun isAllowChangePassword(): Boolean

    fun getUserDisplayName(): String?

    fun isAllowChangePolicy(): Boolean

    fun isAllowMultiAccount(): Boolean

    fun isAllowReplyOrForwardFromDifferentAccount(): Boolean

    fun isAllowExportMessage(): Boolean

    fun getAppLoginCertificate(): String?

    fun getAppLoginCertificatePassword(): String?

    fun getPasswordEnable(): Int

    fun getPasswordComplexity(): Int

    fun getPasswordMinLength(): Int

    fun getPasswordExpirationDays(): Int

    fun getPasswordHistory(): Int

    fun getPasswordMaxFailed(): Int

    fun getPasswordLockTime(): Int

    fun getPasswordComplexChar(): Int

    fun isAllowOnlyOpenInApprovedApp(): Boolean

    fun isAllowCopyPaste(): Boolean

    fun isAllowCamera(): Boolean

    fun isAllowScreenshot(): Boolean

    fun getApprovedAppList(): String?

    fun getContactsFieldsLevel(): Int

    fun getUserReportDiagnosticInfo(): Int

    fun isPersonalMode(): Boolean

    fun getUserNotesTemplate(): String?

    fun getUserDownloadableAttachmentsMaxSize(): Int

    fun isUserBiometricUnlock(): Boolean

    fun isAllowBiometricUnlock(): Boolean

    fun isAllowManageFolders(): Boolean

    fun getUserFavoriteFolders(): String?

    fun isAllowManageCategories(): Boolean

    fun getAppPreemptivePushScheduling(): Int

    fun isAppSelectiveAuthentication(): Boolean

    fun getAppSecureMailLoadRemoteImages(): Int

    fun getAppModernAuthenticationEnforcedServers(): String?

    fun getBrandingSplashLogo(): String?

    fun isAppDisableURLRedirection(): Boolean

    fun getAppStrings(): String?

    fun getAppSecondaryEmailDomains(): String?

    fun getUserSyncWhenRoaming(): Int

    /**
     * Roaming sync splits into an enforce flag and an `Int` user setting, and the interface leaves
     * combining them to callers.
     */
    fun isEnforceSyncWhenRoaming(): Boolean

    fun getAppMinimumSecurityPatchVersion(): String?

    fun isAllowCorporateContactsSync(): Boolean

    fun getAppCorporateContactsLDAPConfigurations(): String?

    fun isEnforceEmailSync(): Boolean

    fun isUserEmailSync(): Boolean

    fun getAppCorporateContactsSyncFields(): String?

    fun getAppCorporateContactsCallerDisplay(): String?

    fun isAppUseLoginCertificateWithoutUserPassword(): Boolean

    fun getAppCorporateContactsRefreshInterval(): Int

    fun getUserLoadRemoteImages(): Int

    fun getUserMailBodyAutoFit(): Int

    fun isUserOrganizeByThread(): Boolean

    fun getUserThreadingStyle(): Int

    fun isAllowWidgetEmail(): Boolean

    fun isAllowWidgetCalendarAgenda(): Boolean

    fun isAllowWidgetCalendarMonth(): Boolean

    fun isAllowWidgetTasks(): Boolean

    fun isAllowWidgetBadge(): Boolean

    fun getAppVeritasEvConfigurations(): String?

    fun getBrandingSplashColor(): String?

    fun getEnforceExternalBrowsers(): String?

    fun getUserPassword(): String?

    fun getAppRecurrenceEventEdit(): Int

    fun getUserSigningCertificateAlias(): String?

    fun getUserEncryptionCertificateAlias(): String?

    fun isShowAttachmentsInList(): Boolean

    /**
     * This returns the doc viewer configuration as a raw `String?`, next to
     * `getDocViewerServerConfigurations`, which returns the typed object.
     */
    fun getAppDocViewerServerConfigurations(): String?

    fun isAllowRubusIntegration(): Boolean

    /**
     * The transmission protocol return is non-null, while the SMTP configuration below may be
     * null.
     */
    fun getAppServiceTransmissionProtocol(): AppServiceTransmissionProtocol

    /**
     * The default is looked up by the `Int` passed as `kindEmail`, and the result is a single
     * `Boolean` for that kind.
     */
    fun getDefaultUserSetting(kindEmail: Int): Boolean

    fun getAppSMTPConfiguration(): AppSMTPConfiguration?

    fun canAutoDiscover(email: String): Boolean
}
