/*
 * Collects the string keys that name app configuration and restriction values, as compile-time
 * constants grouped roughly by the prefix of their values: App for app and service settings, User
 * for per-user values, Branding for appearance, and Allow and Enforce for permission and
 * enforcement flags. Interface fields are implicitly public static final and are initialised with
 * literals, so each caller compiles the literal into its own code; a changed value takes effect in
 * a caller only after that caller is recompiled. The constant name and its string value do not
 * always match, so lookups depend only on the value.
 */
package com.brivirix.hd3.domain.restriction;

/**
 * Classes do not need to implement this interface to use the keys; they can refer to them as
 * AppConfigKey.NAME from anywhere.
 */
public interface AppConfigKey {
    /**
     * Keys for the service connection, device identity, user agent and login certificate. The
     * password key breaks the pattern of its neighbours: its value is AppLoginCertificate_PWD,
     * with an underscore suffix.
     */
    String APP_SERVICE_PUBLISHER = "AppServicePublisher";
    String APP_SERVICE_PORT = "AppServicePort";
    String APP_SERVICE_USE_SSL = "AppServiceUseSSL";
    String APP_SERVICE_SSL_TRUST_ALL = "AppServiceSSLTrustAll";
    String APP_DEVICE_ID_PREFIX = "AppDeviceIdPrefix";
    String APP_DEVICE_ID = "AppDeviceId";
    String APP_DEVICE_TYPE = "AppDeviceType";
    String APP_USER_AGENT_PREFIX = "AppUserAgentPrefix";
    String APP_USER_AGENT = "AppUserAgent";
    String APP_LOGIN_CERTIFICATE = "AppLoginCertificate";
    String APP_LOGIN_CERTIFICATE_ALIAS = "AppLoginCertificateAlias";
    String APP_LOGIN_CERTIFICATE_PASSWORD = "AppLoginCertificate_PWD";

    /**
     * User identity and account keys. USER_SESSION_EMAIL and USER_EMAIL are separate strings, so a
     * value stored under one is not found under the other.
     */
    String USER_NAME = "UserName";
    String USER_EMAIL = "UserEmail";
    String USER_SESSION_EMAIL = "UserSessionEmail";
    String USER_PASSWORD = "UserPassword";
    String USER_DOMAIN = "UserDomain";
    String USER_DISPLAY_NAME = "UserDisplayName";
    String USER_SIGNATURE = "UserSignature";
    String USER_LICENSE_NUMBER = "UserLicenseNumber";

    /**
     * Branding keys. BRANDING_SPLASH_COLOR and BRANDING_LOGO_FOR_DARK are declared further down
     * but use the same Branding prefix.
     */
    String BRANDING_BACKGROUND = "BrandingBackground";
    String BRANDING_LOGO = "BrandingLogo";
    String BRANDING_SPLASH_LOGO = "BrandingSplashLogo";
    String BRANDING_NAME = "BrandingName";
    String BRANDING_COLOR = "BrandingColor";

    /**
     * Allow flags for sync per data type and for sharing, printing, logging and export. User keys
     * such as USER_EMAIL_SYNC_RANGE are mixed into this block, so the blocks follow declaration
     * order rather than prefix.
     */
    String ALLOW_EMAIL_SYNC = "AllowEmailSync";
    String ALLOW_CALENDAR_SYNC = "AllowCalendarSync";
    String ALLOW_CONTACTS_SYNC = "AllowContactsSync";
    String ALLOW_TASKS_SYNC = "AllowTasksSync";
    String ALLOW_NOTES_SYNC = "AllowNotesSync";
    String ALLOW_LOGGING = "AllowLogging";
    String ALLOW_PRINT = "AllowPrint";
    String ALLOW_SHARE_CONTENTS = "AllowShareContents";
    String ALLOW_SHARE_ATTACHMENT = "AllowShareAttachment";
    String ALLOW_SAVE_ATTACHMENT = "AllowSaveAttachment";
    String ALLOW_GAL_SHARE = "AllowGalShare";
    String ALLOW_NOTIFICATION_PREVIEW = "AllowNotificationPreview";
    String IGNORE_EXCHANGE_POLICY = "IgnoreExchangePolicy";
    String ALLOW_CHANGE_PASSWORD = "AllowChangePassword";
    String ALLOW_CHANGE_POLICY = "AllowChangePolicy";
    String USER_EMAIL_SYNC_RANGE = "UserEmailSyncRange";
    String USER_CALENDAR_SYNC_RANGE = "UserCalendarSyncRange";
    String USER_EMAIL_DOWNLOAD_SIZE = "UserEmailDownloadSize";
    String USER_SMIME_SIGN_CERTIFICATE = "UserSMIMESignCertificate";
    String USER_SMIME_ENCRYPT_CERTIFICATE = "UserSMIMEEncryptCertificate";
    String ALLOW_DELETE_OWN_ACCOUNT = "AllowDeleteOwnAccount";
    /**
     * The value AppReqParamPlaintext abbreviates the constant name, so a search of stored
     * configuration for the constant name will not find it.
     */
    String APP_REQUEST_PARAM_TEXT_PLAIN = "AppReqParamPlaintext";
    String ALLOW_AUTO_CONFIG = "AllowAutoConfig";
    /**
     * The value is AllowMultipleAccounts, not AllowMultiAccount.
     */
    String ALLOW_MULTI_ACCOUNT = "AllowMultipleAccounts";
    /**
     * The stored key is the shortened AllowReFwdFromDA.
     */
    String ALLOW_REPLY_FORWARD_FROM_DIFFERENT_ACCOUNT = "AllowReFwdFromDA";
    String ALLOW_SYNC_SYSTEM_CALENDAR_STORAGE = "AllowSyncSystemCalendarStorage";
    String ALLOW_SYNC_SYSTEM_CONTACTS_STORAGE = "AllowSyncSystemContactsStorage";

    String USER_DEFAULT_CALENDAR = "UserDefaultCalendar";
    String USER_FONT_FAMILY = "UserFontFamily";
    String USER_FONT_SIZE = "UserFontSize";
    String USER_FONT_COLOR = "UserFontColor";
    String USER_REPLY_FONT_COLOR = "UserReplyFontColor";
    String USER_INAPP_CALENDAR_NOTIFICATION = "UserInAppCalendarNotification";
    String ALLOW_EXPORT_MESSAGE = "AllowExportMessage";

    /**
     * App password keys: the enable flag, complexity, minimum length, expiration days, history,
     * maximum failed attempts and the two lock times.
     */
    String APP_PASSWORD_ENABLE = "AppPasswordEnable";
    String APP_PASSWORD_COMPLEXITY = "AppPasswordComplexity";
    String APP_PASSWORD_MIN_LENGTH = "AppPasswordMinLength";
    String APP_PASSWORD_EXPIRATION_DAYS = "AppPasswordExpirationDays";
    String APP_PASSWORD_HISTORY = "AppPasswordHistory";
    String APP_PASSWORD_MAX_FAILED = "AppPasswordMaxFailed";
    String APP_PASSWORD_LOCK_TIME = "AppPasswordLockTime";
    String APP_PASSWORD_MAX_LOCK_TIME = "AppPasswordMaxLockTime";
    String APP_PASSWORD_COMPLEX_CHAR = "AppPasswordComplexChar";
    String APP_USE_CLASSIFICATION = "AppUseClassification";
    String APP_CLASSIFICATION_OPTIONS = "AppClassificationOptions";

    String USER_CONTACTS_FIELDS_LEVEL = "UserContactsFieldsLevel";
    String POLICY_MAX_EMAIL_LOOKBACK = "PolicyMaxEmailLookback";
    String APP_LICENSE_DEVICE_ID = "AppLicenseDeviceId";

    String APP_AGENT_MODE = "AppAgentMode";
    /**
     * The value is AppLocalDeployment, which adds a word that the constant name does not have.
     */
    String APP_DEPLOYMENT = "AppLocalDeployment";
    String APP_CONFIG_REFRESH_INTERVAL= "AppConfigRefreshInterval";
    String APP_USER_AGENT_EXTRA_INFO = "AppUserAgentExtraInfo";
    String APP_USER_AGENT_DETAILS = "AppUserAgentDetails";

    String USER_RE_FWD_SEPARATOR_STYLE = "UserReFwdSeparatorStyle";

    String USER_SYNC_SYSTEM_CALENDAR_STORAGE = "UserSyncSystemCalendarStorage";
    String USER_SYNC_SYSTEM_CONTACTS_STORAGE = "UserSyncSystemContactsStorage";
    String USER_REPORT_DIAGNOSTIC_INFO = "UserReportDiagnosticInfo";

    String APP_MINIMUM_OS_VERSION = "AppMinimumOSVersion";

    String ALLOW_CAMERA = "AllowCamera";

    String USER_MESSAGE_FORMAT = "UserMessageFormat";
    String USER_DEFAULT_EDITOR = "UserDefaultEditor";
    String USER_AUTO_ADVANCE = "UserAutoAdvance";

    String APP_INTUNE_LOCK = "AppIntuneLock";

    String APP_EDITABLE_LOGIN_ID = "AppEditableLoginId";

    /**
     * Secondary-account counterparts of the ALLOW_*_SYNC keys above, one per data type. Each has
     * its own key, so the two kinds of account can be configured independently.
     */
    String ALLOW_SECONDARY_ACCOUNT_EMAIL_SYNC = "AllowSecondaryAccountEmailSync";
    String ALLOW_SECONDARY_ACCOUNT_CONTACTS_SYNC = "AllowSecondaryAccountContactsSync";
    String ALLOW_SECONDARY_ACCOUNT_CALENDAR_SYNC = "AllowSecondaryAccountCalendarSync";
    String ALLOW_SECONDARY_ACCOUNT_TASKS_SYNC = "AllowSecondaryAccountTasksSync";
    String ALLOW_SECONDARY_ACCOUNT_NOTES_SYNC = "AllowSecondaryAccountNotesSync";

    String ALLOW_COPY_PASTE = "AllowCopyPaste";
    String ALLOW_SCREEN_SHOT = "AllowScreenShot";
    /**
     * The constant names say approved while the values say whitelisted. Configurations must use
     * the values, AllowOnlyWhitelistedApps and AppWhitelistedApps.
     */
    String ALLOW_ONLY_IN_APPROVED_APP = "AllowOnlyWhitelistedApps";
    String APPROVED_APP_LIST = "AppWhitelistedApps";

    String APP_CUSTOMER_SERVICE_EMAIL = "AppCustomerServiceEmail";

    String USER_NOTES_TEMPLATE = "UserNotesTemplate";
    String USER_DOWNLOADABLE_ATTACHMENTS_MAX_SIZE = "UserDownloadableAttachmentsMaxSize";

    String ALLOW_BIOMETRIC_UNLOCK = "AllowBiometricUnlock";
    String USER_BIOMETRIC_UNLOCK = "UserBiometricUnlock";

    String ALLOW_MANAGE_FOLDERS = "AllowManageFolders";
    String USER_FAVORITE_FOLDERS = "UserFavoriteFolders";
    String APP_LAUNCHER_SHORTCUTS = "AppLauncherShortcuts";
    String APP_DEFAULT_CATEGORIES = "AppDefaultCategories";
    String ALLOW_MANAGE_CATEGORIES = "AllowManageCategories";

    String APP_EWS_URL = "AppEWSURL";
    String APP_PREEMPTIVE_PUSH_SCHEDULING = "AppPreemptivePushScheduling";
    String APP_SELECTIVE_AUTHENTICATION = "AppSelectiveAuthentication";
    String APP_SECURE_MAIL_LOAD_REMOTE_IMAGES = "AppSecureMailLoadRemoteImages";
    String USER_PREEMPTIVE_PUSH_SCHEDULING = "UserPreemptivePushScheduling";
    String APP_MODERN_AUTHENTICATION_ENFORCED_SERVERS = "AppModernAuthenticationEnforcedServers";

    String APP_SERVICE_SECONDARY_HOSTS = "AppServiceSecondaryHosts";
    String APP_LDAP_CONFIGURATIONS = "AppLDAPConfigurations";
    String APP_DISABLE_URL_REDIRECTION = "AppDisableURLRedirection";
    String APP_STRINGS = "AppStrings";
    String APP_SECONDARY_EMAIL_DOMAINS = "AppSecondaryEmailDomains";
    String APP_SERVICE_HOSTS = "AppServiceHosts";
    String USER_SYNC_WHEN_ROAMING = "UserSyncWhenRoaming";
    /**
     * USER_SYNC_WHEN_ROAMING and ENFORCE_SYNC_WHEN_ROAMING are distinct keys, one with a User
     * prefix and one with an Enforce prefix. ENFORCE_EMAIL_SYNC and USER_EMAIL_SYNC below follow
     * the same pairing.
     */
    String ENFORCE_SYNC_WHEN_ROAMING = "EnforceSyncWhenRoaming";

    String APP_MINIMUM_SECURITY_PATCH_VERSION = "AppMinimumSecurityPatchVersion";
    String ALLOW_CORPORATE_CONTACTS_SYNC = "AllowCorporateContactsSync";
    String APP_CORPORATE_CONTACTS_LDAP_CONFIGURATIONS = "AppCorporateContactsLDAPConfigurations";
    String ENFORCE_EMAIL_SYNC = "EnforceEmailSync";
    String USER_EMAIL_SYNC = "UserEmailSync";
    String APP_CORPORATE_CONTACTS_SYNC_FIELDS = "AppCorporateContactsSyncFields";
    String APP_CORPORATE_CONTACTS_CALLER_DISPLAY = "AppCorporateContactsCallerDisplay";
    String USER_LOAD_REMOTE_IMAGES = "UserLoadRemoteImages";
    String USER_EMAIL_BODY_ZOOM = "UserEmailBodyZoom";

    String APP_CORPORATE_CONTACTS_REFRESH_INTERVAL = "AppCorporateContactsRefreshInterval";

    String USER_ORGANIZE_BY_THREAD = "UserOrganizeByThread";
    String USER_THREADING_STYLE = "UserThreadingStyle";

    String ALLOW_WIDGET_EMAIL = "AllowWidgetEmail";
    String ALLOW_WIDGET_CALENDAR_AGENDA = "AllowWidgetCalendarAgenda";
    String ALLOW_WIDGET_CALENDAR_MONTH = "AllowWidgetCalendarMonth";
    String ALLOW_WIDGET_TASKS = "AllowWidgetTasks";
    String ALLOW_WIDGET_BADGE = "AllowWidgetBadge";

    String ENFORCE_STORAGE_ENCRYPTION = "EnforceStorageEncryption";

    String BRANDING_SPLASH_COLOR = "BrandingSplashColor";

    String APP_VERITAS_EV_CONFIGURATIONS = "AppVeritasEVConfigurations";

    String ENFORCE_EXTERNAL_BROWSERS = "EnforceExternalBrowsers";
    String ENFORCE_DELETION_ON_SPAM_FORWARDING = "EnforceDeletionOnSpamForwarding";
    String APP_SPAM_FORWARDING_EMAIL = "AppSpamForwardingEmail";

    String APP_RECURRENCE_EVENT_EDIT = "AppRecurrenceEventEdit";
    String USER_SIGNING_CERTIFICATE_ALIAS = "UserSigningCertificateAlias";
    String USER_ENCRYPTION_CERTIFICATE_ALIAS = "UserEncryptionCertificateAlias";
    String USER_SHOW_ATTACHMENTS_IN_LIST = "UserShowAttachmentsInList";
    String USER_CONTACTS_FILE_AS = "UserContactsFileAs";
    String USER_CONTACTS_DISPLAY_AS = "UserContactsDisplayAs";

    String APP_ENTERPRISE_SERVER_ADDR = "AppEnterpriseServerAddr";
    /**
     * Unlike the other keys here, these two values are lower case with underscores, so they are
     * matched exactly as workspace_id and appconfig_id.
     */
    String WORKSPACE_ID = "workspace_id";
    String APP_CONFIG_ID = "appconfig_id";

    String APP_DOC_VIEWER_SERVER_CONFIGURATIONS = "AppDocViewerServerConfigurations";
    String APP_PROXY_CONFIGURATIONS = "AppProxyConfigurations";

    String ALLOW_RUBUS_INTEGRATION = "AllowRubusIntegration";
    String APP_RUBUS_PACKAGE = "AppRubusPackage";
    String APP_AUTHENTICATION_METHOD = "AppAuthenticationMethod";
    String APP_USE_AUTODISCOVER = "AppUseAutodiscover";

    String BRANDING_LOGO_FOR_DARK = "BrandingLogoForDark";
    String APP_SERVICE_TRANSMISSION_PROTOCOL = "AppServiceTransmissionProtocol";
    String APP_SMTP_CONFIGURATION = "AppSMTPConfiguration";
    String APP_EMAIL_SERVICE_PROVIDER = "AppEmailServiceProvider";
    String APP_IMAP_PATH_PREFIX = "AppIMAPPathPrefix";
    String APP_DIRECT_CLOUD_CONFIGURATIONS = "AppDirectCloudConfigurations";
    String APP_LAUNCHER_APP_SHORTCUTS = "AppLauncherAppShortcuts";
    String APP_CARD_DAV_CONFIGURATION = "AppCardDAVConfiguration";
    String APP_MIGRATION_CONFIGURATION = "AppMigrationConfiguration";
    String APP_CAL_DAV_CONFIGURATION = "AppCalDAVConfiguration";
    String USER_PINNED_APPS = "UserPinnedApps";

    /**
     * Deprecated keys are still declared so that existing references compile, and the annotation
     * makes the compiler warn at each use. APP_SERVICE_HOST sits beside APP_SERVICE_HOSTS, whose
     * value differs only by the final s, so the two are easy to confuse.
     */
    @Deprecated
    String APP_USE_LOGIN_CERTIFICATE = "AppUseLoginCertificate";
    @Deprecated
    String APP_USE_MODERN_AUTHENTICATION = "AppUseModernAuthentication";
    @Deprecated
    String APP_SERVICE_HOST = "AppServiceHost";
    @Deprecated
    String APP_USE_AUTHENTICATION_BROKER = "AppUseAuthenticationBroker";
    @Deprecated
    String ALLOW_MANUAL_USER_CONFIG = "AllowManualUserConfig";
    @Deprecated
    String APP_USE_LOGIN_CERTIFICATE_WITHOUT_USER_PASSWORD = "AppUseLoginCertificateWithoutUserPassword";
}
