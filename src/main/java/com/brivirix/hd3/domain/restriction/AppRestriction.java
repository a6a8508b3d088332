/*
 * Turns a Bundle of managed app configuration into a settled, read-only view that the rest of the
 * app queries through the AppConfig interface. The constructor reads a few keys directly and hands
 * the bundle to readFrom. It then repairs and cross-checks the values: it picks one authentication
 * method, clamps sync and download ranges, applies the vendor's multi-account limits, and forces
 * dependent switches off when a chosen mode rules them out. Most getters return these settled
 * fields, and a few map stored codes to other codes. createCompliance copies nearly all of them
 * into one NxCompliance, and isValid records why host, enterprise address or port fall short so
 * getValidErrorString can report it afterwards.
 */
package com.brivirix.hd3.domain.restriction;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.extension.StringExtensionsKt;
import com.brivirix.hd3.domain.model.AppConfigStoreType;
import com.brivirix.hd3.domain.model.AppEmailServiceProvider;
import com.brivirix.hd3.domain.model.AppItem;
import com.brivirix.hd3.domain.model.Classification;
import com.brivirix.hd3.domain.model.ProxyInfo;
import com.brivirix.hd3.domain.model.appconfig.AppDocViewerServerConfigurations;
import com.brivirix.hd3.domain.model.appconfig.AppMigrationConfiguration;
import com.brivirix.hd3.domain.repository.AccountRepository;
import com.brivirix.hd3.domain.status.restriction.AppAuthenticationMethod;
import com.brivirix.hd3.domain.status.restriction.AppLauncherAppShortcut;
import com.brivirix.hd3.domain.status.restriction.AppRecurrenceEventEdit;
import com.brivirix.hd3.domain.status.restriction.AppSMTPConfiguration;
import com.brivirix.hd3.domain.status.restriction.AppServiceTransmissionProtocol;
import com.brivirix.hd3.domain.status.restriction.UserCalendarSyncRange;
import com.brivirix.hd3.domain.status.restriction.UserEmailBodyZoom;
import com.brivirix.hd3.domain.status.restriction.UserLoadRemoteImages;
import com.brivirix.nfm.NFMVendor;
import com.brivirix.nfm.util.NFMProperty;
import com.brivirix.nfm.util.NFMSerializable;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

/**
 * Subclasses supply the store type and the vendor. Each annotated field carries the configuration
 * key of its setting, and its initializer is the starting value before readFrom runs. Fields
 * without an annotation have no key and are set only in code: mAllowEWSConnectivity and the block
 * after mAppMigrationConfiguration.
 */
public abstract class AppRestriction extends NFMSerializable implements AppConfig {
    /**
     * Appended to a certificate key to form the key of its password, as in
     * UserSMIMESignCertificate_MI_CERT_PW. It is package-private so that other classes in this
     * package can build the same key names.
     */
    static final String SUFFIX_CERTIFICATE_PASSWORD_KEY = "_MI_CERT_PW";
    private static final String DEFAULT_USER_AGENT_FOR_SENTRY = "SecuredMIAEmail";
    private static final String TAG = AppRestriction.class.getSimpleName();
    /**
     * Vendor capabilities are consulted in two places: in the constructor, for multi-account
     * support and forcing, and in isValid, to decide whether an enterprise server address is
     * required as well as a host.
     */
    private final NFMVendor mNfmVendor;
    /**
     * Read straight from the bundle rather than through an annotation. Its value only travels into
     * NxCompliance and the log string.
     */
    protected String mPublisher;
    /**
     * Set from the bundle before readFrom runs. The constructor later replaces it with
     * AppServiceHosts when that is non-empty, so it may hold a list that getHostList splits.
     */
    @NFMProperty(key = "AppServiceHost")
    protected String mHost;
    /**
     * -1 means no explicit port. The constructor turns a configured 0 into -1, isPortValid accepts
     * -1 or 1 to 65535, and hasPort is true only above 0.
     */
    @NFMProperty(key = "AppServicePort")
    protected int mPort = -1;
    @NFMProperty(key = "AppServiceUseSSL")
    protected boolean mUseSSL = true;
    @NFMProperty(key = "AppServiceSSLTrustAll")
    protected boolean mSSLTrustAll = false;
    @NFMProperty(key = "AppDeviceIdPrefix")
    protected String mDeviceIdPrefix;
    @NFMProperty(key = "AppDeviceId")
    protected String mDeviceId;
    @NFMProperty(key = "AppDeviceType")
    protected String mDeviceType;
    /**
     * Blanked to an empty string by the constructor whenever a full AppUserAgent is also
     * configured, so getUserAgentPrefix then returns "".
     */
    @NFMProperty(key = "AppUserAgentPrefix")
    protected String mUserAgentPrefix = null;
    @NFMProperty(key = "AppUserAgent")
    protected String mUserAgent;
    /**
     * Overwritten by AppUserAgentDetails whenever that key is non-empty, so the details key takes
     * precedence over AppUserAgentExtraInfo.
     */
    @NFMProperty(key = "AppUserAgentExtraInfo")
    protected String mUserAgentExtraInfo;
    @NFMProperty(key = "AppLoginCertificate")
    protected String mLoginCertificate;
    /**
     * Its key is the certificate key plus SUFFIX_CERTIFICATE_PASSWORD_KEY. Being private, it
     * reaches callers only through getLoginCertificatePassword and createCompliance.
     */
    @NFMProperty(key = "AppLoginCertificate_MI_CERT_PW")
    private String mLoginCertificatePassword;
    /**
     * Cleared to null under modern authentication, and an empty string is normalized to null.
     * getClientCertificateAlias therefore returns either a non-empty alias or null.
     */
    @NFMProperty(key = "AppLoginCertificateAlias")
    protected String mLoginCertificateAlias;

    /**
     * Kept only as a pair with mUserEmail: if either one is empty after reading, the constructor
     * nulls both.
     */
    @NFMProperty(key = "UserName")
    protected String mUserName;
    /**
     * Returned by both getUserEmail and getEmailAddress. shouldSetMasterInAgentMode is true
     * whenever this is null or empty.
     */
    @NFMProperty(key = "UserEmail")
    protected String mUserEmail;
    @NFMProperty(key = "UserSessionEmail")
    protected String mUserSessionEmail;
    /**
     * Cleared under modern authentication. createCompliance lets the user change the password only
     * when this is null or empty.
     */
    @NFMProperty(key = "UserPassword")
    protected String mPassword;
    @NFMProperty(key = "UserDomain")
    protected String mDomain;
    @NFMProperty(key = "UserDisplayName")
    protected String mDisplayName;
    @NFMProperty(key = "UserSignature")
    protected String mSignature;

    @NFMProperty(key = "UserLicenseNumber")
    protected String mLicenseNumber;

    @NFMProperty(key = "BrandingBackground")
    protected String mBrandingBackground;
    @NFMProperty(key = "BrandingLogo")
    protected String mBrandingLogo;
    @NFMProperty(key = "BrandingName")
    protected String mBrandingName;
    @NFMProperty(key = "BrandingColor")
    protected String mBrandingColor;

    /**
     * The Allow flags start permissive unless initialized otherwise, and createCompliance copies
     * each of them one to one into NxCompliance.
     */
    @NFMProperty(key = "AllowEmailSync")
    protected boolean mAllowEmailSync = true;
    @NFMProperty(key = "AllowCalendarSync")
    protected boolean mAllowCalendarSync = true;
    @NFMProperty(key = "AllowContactsSync")
    protected boolean mAllowContactsSync = true;
    @NFMProperty(key = "AllowTasksSync")
    protected boolean mAllowTasksSync = true;
    @NFMProperty(key = "AllowNotesSync")
    protected boolean mAllowNotesSync = true;

    @NFMProperty(key = "AllowLogging")
    protected boolean mAllowLogging = true;
    @NFMProperty(key = "AllowPrint")
    protected boolean mAllowPrint = true;
    @NFMProperty(key = "AllowCamera")
    protected boolean mAllowCamera = true;

    @NFMProperty(key = "AllowSecondaryAccountEmailSync")
    protected boolean mAllowSecondaryAccountEmailSync = true;
    @NFMProperty(key = "AllowSecondaryAccountCalendarSync")
    protected boolean mAllowSecondaryAccountCalendarSync = true;
    @NFMProperty(key = "AllowSecondaryAccountContactsSync")
    protected boolean mAllowSecondaryAccountContactsSync = true;
    @NFMProperty(key = "AllowSecondaryAccountTasksSync")
    protected boolean mAllowSecondaryAccountTasksSync = true;
    @NFMProperty(key = "AllowSecondaryAccountNotesSync")
    protected boolean mAllowSecondaryAccountNotesSync = true;

    @NFMProperty(key = "AllowScreenShot")
    protected boolean mAllowScreenShot = true;

    @NFMProperty(key = "AllowShareContents")
    protected boolean mAllowShareContents = true;
    @NFMProperty(key = "AllowShareAttachment")
    protected boolean mAllowShareAttachment = true;
    @NFMProperty(key = "AllowSaveAttachment")
    protected boolean mAllowSaveAttachment = true;

    @NFMProperty(key = "AllowGalShare")
    protected boolean mAllowGalShare = true;

    @NFMProperty(key = "AllowDeleteOwnAccount")
    protected boolean mAllowDeleteOwnAccount = true;
    @NFMProperty(key = "AllowAutoConfig")
    protected boolean mAllowAutoConfig = false;
    @NFMProperty(key = "AppReqParamPlaintext")
    protected boolean mRequestParamTextPlain = false;

    @NFMProperty(key = "AllowNotificationPreview")
    protected boolean mAllowNotificationPreview = true;
    @NFMProperty(key = "IgnoreExchangePolicy")
    protected boolean mIgnoreExchangePolicy = false;
    /**
     * Turned off by the constructor whenever multiple accounts end up disallowed, whatever value
     * was configured.
     */
    @NFMProperty(key = "AllowReFwdFromDA")
    protected boolean mAllowReplyOrForwardFromDifferentAccount = true;
    /**
     * The final value depends on the vendor. It is first turned off if the vendor lacks
     * multi-account support, then forced on if the vendor forces it, so forcing wins when both
     * apply.
     */
    @NFMProperty(key = "AllowMultipleAccounts")
    protected boolean mAllowMultiAccount = false;

    /**
     * A code from 0 to 5. It is first capped by PolicyMaxEmailLookback, and then any value outside
     * 0 to 5 falls back to 3. getEmailSyncRange maps it to the code callers use.
     */
    @NFMProperty(key = "UserEmailSyncRange")
    protected int mUserEmailSyncRange = 3;

    /**
     * A value below 0 or above UserCalendarSyncRange.maxRange is reset to defaultRange in the
     * constructor. getUserCalendarSyncRange converts it on each call.
     */
    @NFMProperty(key = "UserCalendarSyncRange")
    protected int mUserCalendarSyncRange = UserCalendarSyncRange.defaultRange.getValue();

    /**
     * A code from 0 to 4. An out-of-range value becomes 3 when the message format is MIME (2) and
     * 4 otherwise. getEmailDownloadSize maps the code to another code.
     */
    @NFMProperty(key = "UserEmailDownloadSize")
    protected int mUserEmailDownloadSize = 4;

    @NFMProperty(key = "UserSMIMESignCertificate")
    protected String mUserSMIMESignCertificate;
    /**
     * Paired with the signing certificate above through the _MI_CERT_PW suffix, and returned
     * unchanged by its getter.
     */
    @NFMProperty(key = "UserSMIMESignCertificate_MI_CERT_PW")
    protected String mUserSMIMESignCertificatePassword;
    @NFMProperty(key = "UserSMIMEEncryptCertificate")
    protected String mUserSMIMEEncryptCertificate;
    @NFMProperty(key = "UserSMIMEEncryptCertificate_MI_CERT_PW")
    protected String mUserSMIMEEncryptCertificatePassword;

    /**
     * When false, the constructor empties mUserDefaultCalendar and clears
     * mUserSyncSystemCalendarStorage. isSyncSystemCalendarStorage then returns false whatever the
     * user flag says.
     */
    @NFMProperty(key = "AllowSyncSystemCalendarStorage")
    protected boolean mAllowSyncSystemCalendarStorage = true;
    /**
     * When false, the constructor clears mUserSyncSystemContactsStorage, and
     * isSyncSystemContactsStorage returns false.
     */
    @NFMProperty(key = "AllowSyncSystemContactsStorage")
    protected boolean mAllowSyncSystemContactsStorage = true;

    @NFMProperty(key = "UserDefaultCalendar")
    protected String mUserDefaultCalendar;

    @NFMProperty(key = "UserFontSize")
    protected String mUserFontSize;
    @NFMProperty(key = "UserFontFamily")
    protected String mUserFontFamily;
    @NFMProperty(key = "UserFontColor")
    protected String mUserFontColor;
    @NFMProperty(key = "UserReplyFontColor")
    protected String mUserReplyFontColor;

    @NFMProperty(key = "UserInAppCalendarNotification")
    protected boolean mUserInAppCalendarNotification = true;

    @NFMProperty(key = "AllowExportMessage")
    protected boolean mAllowExportMessage = false;
    /**
     * Passed through unparsed. getApprovedAppMode reports 1 when mAllowOnlyOpenInApprovedApp is
     * set, and a valid doc viewer configuration forces that flag on.
     */
    @NFMProperty(key = "AppWhitelistedApps")
    protected String mApprovedAppList;
    @NFMProperty(key = "AllowOnlyWhitelistedApps")
    protected boolean mAllowOnlyOpenInApprovedApp = false;
    @NFMProperty(key = "AllowCopyPaste")
    protected boolean mAllowCopyPaste = true;

    /**
     * When mUseIntuneLock is set, initPasswordPolicy resets this AppPassword group to its initial
     * values, discarding whatever the bundle supplied.
     */
    @NFMProperty(key = "AppPasswordEnable") // -1 means the Exchange password policy applies.
    protected int mPasswordEnable = -1;
    @NFMProperty(key = "AppPasswordComplexity")
    protected int mPasswordComplexity = 0;
    @NFMProperty(key = "AppPasswordMinLength")
    protected int mPasswordMinLength = 0;
    @NFMProperty(key = "AppPasswordExpirationDays")
    protected int mPasswordExpirationDays = 0;
    @NFMProperty(key = "AppPasswordHistory")
    protected int mPasswordHistory = 0;
    /**
     * 0 means no limit. A configured limit of 1 to 3 is raised to 4 by the constructor.
     */
    @NFMProperty(key = "AppPasswordMaxFailed")
    protected int mPasswordMaxFailed = 0;
    // Configured in minutes, converted to seconds in the constructor.
    @NFMProperty(key = "AppPasswordLockTime")
    protected int mPasswordLockTime = 0;
    /**
     * When mPasswordComplexity is 1 and no count is given here, the constructor raises this to 1.
     */
    @NFMProperty(key = "AppPasswordComplexChar")
    protected int mPasswordComplexChars = 0;

    @NFMProperty(key = "UserDefaultEditor")
    protected int mUserDefaultEditor;

    @NFMProperty(key = "UserAutoAdvance")
    protected int mUserAutoAdvance = 0;

    /**
     * When this is on, getClassifications uses three built-in levels if mAppClassificationOptions
     * is empty, and otherwise parses that string as a JSON array.
     */
    @NFMProperty(key = "AppUseClassification")
    protected boolean mAppUseClassification = false;
    @NFMProperty(key = "AppClassificationOptions")
    protected String mAppClassificationOptions;
    @NFMProperty(key = "AppUseAuthenticationBroker")
    protected boolean mAppUseAuthenticationBroker;
    @NFMProperty(key = "AppLicenseDeviceId")
    protected String mLicenseDeviceId;

    @NFMProperty(key = "AppEditableLoginId")
    protected boolean mAppEditableLoginId;

    /*
    * Message format
    * 0 : PlainText
    * 2 : MIME
    * default is 2 if not set.
    * */
    @NFMProperty(key = "UserMessageFormat")
    private int mUserMessageFormat = 2;

    @NFMProperty(key = "UserContactsFieldsLevel")
    private int mUserContactsFieldsLevel = 0;

    /**
     * Max email lookback, -1 : no policy
     */
    @NFMProperty(key = "PolicyMaxEmailLookback")
    private int mPolicyMaxEmailLookback = -1;

    /**
     * Values of zero or below are reported as 24 by getConfigRefreshInterval; the stored value
     * itself is left unchanged.
     */
    @NFMProperty(key = "AppConfigRefreshInterval")
    protected int mAppConfigRefreshInterval = 24;

    @NFMProperty(key = "UserReportDiagnosticInfo")
    protected boolean mUserReportDiagnosticInfo = true;

    /**
     * Reply/Forward separator style
     * -1 : not set
     */
    @NFMProperty(key = "UserReFwdSeparatorStyle")
    private int mUserReFwdSeparatorStyle = -1;

    @NFMProperty(key = "UserSyncSystemCalendarStorage")
    protected boolean mUserSyncSystemCalendarStorage = false;

    @NFMProperty(key = "UserSyncSystemContactsStorage")
    protected boolean mUserSyncSystemContactsStorage = false;

    @NFMProperty(key = "AppMinimumOSVersion")
    public String mAppMinimumOSVersion;

    /**
     * getSupportMail trims surrounding whitespace from this value and returns an empty string if
     * it is null.
     */
    @NFMProperty(key = "AppCustomerServiceEmail")
    protected String mAppCustomerServiceEmail = "\"Support\" <support@helpdesk.example>";

    /**
     * Its key is removed from the bundle after reading, so this key alone never makes the
     * restriction non-empty. When it is true on a non-empty bundle, the password policy is reset.
     */
    @NFMProperty(key = "AppIntuneLock")
    protected boolean mUseIntuneLock;

    /**
     * getAppDeployment changes a value of 1 to 0 when agent mode is off. The change is written
     * back, so it persists.
     */
    @NFMProperty(key = "AppLocalDeployment")
    private int mAppDeployment;

    /**
     * User notes template.
     * <br/>
     * Default empty string ("")
     */
    @NFMProperty(key = "UserNotesTemplate")
    private String mUserNotesTemplate = "";

    @NFMProperty(key = "UserDownloadableAttachmentsMaxSize")
    protected int mUserDownloadableAttachmentsMaxSize;

    /**
     * Allow biometric unlock
     * Default enabled.
     */
    @NFMProperty(key = "AllowBiometricUnlock")
    protected boolean mAllowBiometricUnlock = true;

    /**
     * User biometric unlock
     * Default disabled.
     */
    @NFMProperty(key = "UserBiometricUnlock")
    protected boolean mUserBiometricUnlock = false;

    /**
     * Allow manage folders
     * Default enabled.
     */
    @NFMProperty(key = "AllowManageFolders")
    protected boolean mAllowManageFolders = true;

    @NFMProperty(key = "UserFavoriteFolders")
    protected String mUserFavoriteFolders;

    @NFMProperty(key = "AppLauncherShortcuts")
    protected String mAppLauncherShortcuts;

    @NFMProperty(key = "AppDefaultCategories")
    protected String mAppDefaultCategories;

    @NFMProperty(key = "AllowManageCategories")
    protected boolean mAllowManageCategories = true;

    /**
     * Public and without a key, so it stays true unless something assigns it directly. Both
     * isAllowEWSConnectivity and createCompliance read it.
     */
    public boolean mAllowEWSConnectivity = true;

    @NFMProperty(key = "AppEWSURL")
    protected String mAppServiceEWSAddress;

    @NFMProperty(key = "AppPreemptivePushScheduling")
    protected int mAppPreemptivePushScheduling = -1;

    @NFMProperty(key = "AppSelectiveAuthentication")
    protected boolean mAppSelectiveAuthentication = false;

    @NFMProperty(key = "AppSecureMailLoadRemoteImages")
    protected int mAppSecureMailLoadRemoteImages = -1;

    @NFMProperty(key = "UserPreemptivePushScheduling")
    protected boolean mUserPreemptivePushScheduling = false;

    @NFMProperty(key = "AppModernAuthenticationEnforcedServers")
    protected String mAppModernAuthenticationEnforcedServers;

    /**
     * The value "*" makes isAllAcceptSecondaryHost true. The constructor fills in "*" when
     * multiple accounts are allowed and nothing was configured, and getSecondaryHost turns null
     * into "".
     */
    @NFMProperty(key = "AppServiceSecondaryHosts")
    protected String mAppServiceSecondaryHosts;

    /**
     * Read directly from the bundle before readFrom. When non-empty, the constructor copies it
     * over mHost.
     */
    @NFMProperty(key = "AppServiceHosts")
    protected String mAppServiceHosts;

    @NFMProperty(key = "BrandingSplashLogo")
    public String mBrandingSplashLogo;

    @NFMProperty(key = "AppLDAPConfigurations")
    public String mAppLDAPConfigurations;

    @NFMProperty(key = "AppDisableURLRedirection")
    public boolean mAppDisableURLRedirection;

    @NFMProperty(key = "AppStrings")
    public String mAppStrings;

    @NFMProperty(key = "AppSecondaryEmailDomains")
    public String mAppSecondaryEmailDomains;

    @NFMProperty(key = "UserSyncWhenRoaming")
    private int mUserSyncWhenRoaming = 0;

    @NFMProperty(key = "EnforceSyncWhenRoaming")
    private boolean mEnforceSyncWhenRoaming = false;

    @NFMProperty(key = "AppMinimumSecurityPatchVersion")
    public String mAppMinimumSecurityPatchVersion;

    @NFMProperty(key = "AppUserAgentDetails")
    public String mUserAgentDetails;

    @NFMProperty(key = "AllowCorporateContactsSync")
    public boolean mAllowCorporateContactsSync;

    @NFMProperty(key = "AppCorporateContactsLDAPConfigurations")
    public String mAppCorporateContactsLDAPConfigurations;

    @NFMProperty(key = "EnforceEmailSync")
    public boolean mEnforceEmailSync;

    @NFMProperty(key = "UserEmailSync")
    public boolean mUserEmailSync = true;

    @NFMProperty(key = "AppCorporateContactsSyncFields")
    public String mAppCorporateContactsSyncFields;

    @NFMProperty(key = "AppCorporateContactsCallerDisplay")
    public String mAppCorporateContactsCallerDisplay;

    @NFMProperty(key = "AppUseLoginCertificateWithoutUserPassword")
    public boolean mAppUseLoginCertificateWithoutUserPassword;

    @NFMProperty(key = "AppCorporateContactsRefreshInterval")
    public int mAppCorporateContactsRefreshInterval;

    @NFMProperty(key = "UserLoadRemoteImages")
    public int mUserLoadRemoteImages = UserLoadRemoteImages.AskBeforeDisplayingRemoteImages.getValue();

    @NFMProperty(key = "UserEmailBodyZoom")
    public int mUserMailBodyAutoFit = UserEmailBodyZoom.AutoFit.getValue();

    @NFMProperty(key = "UserOrganizeByThread")
    public boolean mUserOrganizeByThread = true;

    @NFMProperty(key = "UserThreadingStyle")
    public int mUserThreadingStyle = 1;

    @NFMProperty(key = "AllowWidgetEmail")
    public boolean mAllowWidgetEmail = true;

    @NFMProperty(key = "AllowWidgetCalendarAgenda")
    public boolean mAllowWidgetCalendarAgenda = true;

    @NFMProperty(key = "AllowWidgetCalendarMonth")
    public boolean mAllowWidgetCalendarMonth = true;

    @NFMProperty(key = "AllowWidgetTasks")
    public boolean mAllowWidgetTasks = true;

    @NFMProperty(key = "AllowWidgetBadge")
    public boolean mAllowWidgetBadge = true;

    @NFMProperty(key = "EnforceStorageEncryption")
    public boolean mForceStorageEncryption = false;

    /**
     * Parsed once in the constructor into mSplashBackgroundColor. A string that Color.parseColor
     * rejects leaves that field null.
     */
    @NFMProperty(key = "BrandingSplashColor") // ex) "#AFAFAF"
    public String mBrandingSplashColor = null;

    @NFMProperty(key = "AppVeritasEVConfigurations")
    public String mAppVeritasEvConfigurations = null;

    /**
     * A comma-separated list. getEnforceExternalBrowsers splits it into a trimmed set, and
     * isLimitedBrowser is true for any non-empty value.
     */
    @NFMProperty(key = "EnforceExternalBrowsers")
    public String mEnforceExternalBrowsers = null;

    /**
     * Trimmed of surrounding whitespace by the constructor when present.
     */
    @NFMProperty(key = "AppSpamForwardingEmail")
    public String mAppSpamForwardingEmail = null;

    @NFMProperty(key = "EnforceDeletionOnSpamForwarding")
    public boolean mEnforceDeletionOnSpamForwarding = false;

    @NFMProperty(key = "AppRecurrenceEventEdit")
    public int mAppRecurrenceEventEdit = AppRecurrenceEventEdit.AllOption.getValue();

    @NFMProperty(key = "UserSigningCertificateAlias")
    public String mUserSigningCertificateAlias;

    @NFMProperty(key = "UserEncryptionCertificateAlias")
    public String mUserEncryptionCertificateAlias;

    @NFMProperty(key = "UserShowAttachmentsInList")
    public boolean mUserShowAttachmentsInList = false;

    @NFMProperty(key = "UserContactsFileAs")
    public int mUserContactsFileAs = 1;

    @NFMProperty(key = "UserContactsDisplayAs")
    public int mUserContactsDisplayAs = 0;

    @NFMProperty(key = "AppEnterpriseServerAddr")
    public String mEnterpriseServerAddr = null; // value can be empty.

    @NFMProperty(key = "workspace_id")
    public String mWorkspaceId = null;

    @NFMProperty(key = "appconfig_id")
    public String mAppConfigId = null;

    /**
     * When this parses to a valid configuration, the constructor turns off saving and sharing of
     * attachments, forces open-in-approved-apps and sets the message format to MIME (2).
     */
    @NFMProperty(key = "AppDocViewerServerConfigurations")
    public String mAppDocViewerServerConfigurations = null;

    @NFMProperty(key = "AppProxyConfigurations")
    public String mAppProxyConfigurations;

    @NFMProperty(key = "AllowRubusIntegration")
    private boolean mAllowRubusIntegration = false;

    @NFMProperty(key = "AppRubusPackage") // package name
    public String mAppRubusPackage = null;

    /**
     * The highest-priority source for mAuthenticationMethod. When non-empty, it goes to
     * AppAuthenticationMethod.of, and the modern and certificate flags are not consulted.
     */
    @NFMProperty(key = "AppAuthenticationMethod")
    public String mAppAuthenticationMethod = "";

    @NFMProperty(key = "AppUseAutodiscover")
    private boolean mAppUseAutoDiscover = false;

    @NFMProperty(key = "BrandingLogoForDark")
    private String mBrandingLogoForDark;

    /**
     * Like AppIntuneLock, its key is removed from the bundle after reading, so it does not count
     * toward a non-empty restriction.
     */
    @NFMProperty(key = "AppAgentMode")
    private boolean mAgentMode;

    /**
     * Consulted only when AppAuthenticationMethod is empty and modern authentication is off.
     * mAppUseLoginCertificateWithoutUserPassword then picks between the two certificate methods.
     */
    @NFMProperty(key = "AppUseLoginCertificate")
    protected boolean mUseLoginCertificate;

    @NFMProperty(key = "AppUseModernAuthentication")
    protected boolean mAppUseModernAuthentication;

    /**
     * Stored as an integer code and converted by AppServiceTransmissionProtocol.of on every
     * getTransmissionProtocol call.
     */
    @NFMProperty(key = "AppServiceTransmissionProtocol")
    protected int mAppServiceTransmissionProtocol = AppServiceTransmissionProtocol.SSL_TLS.getValue();

    @NFMProperty(key = "AppSMTPConfiguration")
    protected String mAppSMTPConfiguration;

    /**
     * An empty configured value is reset to AppEmailServiceProvider.Exchange by the constructor,
     * so the provider lookups never receive an empty string.
     */
    @NFMProperty(key = "AppEmailServiceProvider")
    protected String mAppEmailServiceProvider = AppEmailServiceProvider.Exchange.getValue();

    @NFMProperty(key = "AppIMAPPathPrefix")
    protected String mAppImapPathPrefix;

    @NFMProperty(key = "AppDirectCloudConfigurations")
    protected String mAppDirectCloudConfigurations;

    @NFMProperty(key = "AppLauncherAppShortcuts")
    protected String mAppLauncherAppShortcuts;

    @NFMProperty(key = "AppCalDAVConfiguration")
    protected String mAppCalDavConfiguration;

    @NFMProperty(key = "UserPinnedApps")
    protected String mUserPinnedApps;

    @NFMProperty(key = "AppCardDAVConfiguration")
    protected String mAppCardDavConfiguration;

    @NFMProperty(key = "AppMigrationConfiguration")
    protected String mAppMigrationConfiguration;

    /**
     * True when the bundle held AppServiceUseSSL or AppServiceSSLTrustAll. This tells callers
     * whether mUseSSL and mSSLTrustAll were configured or are still their initial values.
     */
    private boolean mHasSecurityTypeOption;
    /**
     * Holds the message from the most recent failing isValid call. A successful call leaves it as
     * it was.
     */
    private String mValidErrorMessage;
    /**
     * True when no keys remained in the bundle after AppIntuneLock and AppAgentMode were removed.
     * In that case the constructor returned before any normalization.
     */
    private boolean mEmptyRestriction;
    /**
     * Built lazily by getClassifications on first use and never rebuilt afterwards.
     */
    private List<Classification> mCacheClassifications;
    private int mAppLicenseType;
    /**
     * Null unless mBrandingSplashColor was non-empty and parsed successfully.
     */
    private Integer mSplashBackgroundColor;
    private final AppConfigStoreType mStoreType;
    /**
     * Final and chosen once in the constructor. isUseModernAuthentication, isUseCertificate,
     * isAppUseLoginCertificateWithoutUserPassword and isRequestImapOAuth2 compare against it
     * rather than against the raw flags.
     */
    private final AppAuthenticationMethod mAuthenticationMethod;

    /**
     * The steps run in a fixed order: direct reads, readFrom, key removal, the emptiness check,
     * then normalization. Later steps rely on earlier ones; for example, the authentication method
     * is fixed before passwords, aliases, selective authentication and the broker flag are
     * adjusted.
     */
    public AppRestriction(AppConfigStoreType storeType, NFMVendor nfmVendor, Bundle bundle) {
        mStoreType = storeType;
        mNfmVendor = nfmVendor;
        mPublisher = bundle.getString("AppServicePublisher");
        mHost = bundle.getString("AppServiceHost");
        mAppServiceHosts = bundle.getString("AppServiceHosts");
        // getBooleanSafe is given false as its fallback for a missing AppSelectiveAuthentication.
        mAppSelectiveAuthentication = getBooleanSafe(bundle, "AppSelectiveAuthentication", false);
        super.readFrom(bundle);
        // Removal happens after readFrom, so these values are kept, but the caller's bundle loses
        // the two keys. They cannot make the restriction non-empty: a bundle holding only
        // AppIntuneLock ends up as an empty restriction.
        bundle.remove("AppIntuneLock");
        bundle.remove("AppAgentMode");

        // In the empty case, only the empty flag and the default authentication method are set.
        // None of the clamps below run, so fields keep their values as they stand after readFrom.
        if (bundle.isEmpty()) {
            mEmptyRestriction = true;
            mAuthenticationMethod = AppAuthenticationMethod.defaultMethod;
            return;
        }

        // When mUseIntuneLock is set, the configured AppPassword values are reset to their initial
        // values before any of the later password adjustments.
        if (mUseIntuneLock) {
            initPasswordPolicy();
        }

        if (!TextUtils.isEmpty(mUserAgentDetails)) {
            mUserAgentExtraInfo = mUserAgentDetails;
        }

        // Only the supported Rubus packages are accepted.
        if (!TextUtils.isEmpty(mAppRubusPackage)) {
            // Only the lower-cased copy is compared, so an accepted name passes in any letter case
            // and mAppRubusPackage keeps its original spelling. Any other name is replaced by
            // null.
            String packageName = mAppRubusPackage.toLowerCase();
            if (!TextUtils.equals("com.appurity.rubus.app", packageName) &&
                    !TextUtils.equals("com.appurity.rubus.app.imanage10", packageName) &&
                    !TextUtils.equals("com.appurity.rubus.app.bes", packageName)) {
                mAppRubusPackage = null;
                Log.d(TAG, "[AppRubusPackage] Unsupported packageName = " + packageName);
            }
        }

        if (!TextUtils.isEmpty(mBrandingSplashColor)) {
            try {
                // Color.parseColor throws IllegalArgumentException on a string it cannot read. The
                // catch leaves mSplashBackgroundColor null, so getSplashBackgroundColor reports no
                // color.
                mSplashBackgroundColor = Color.parseColor(mBrandingSplashColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mEmptyRestriction = false;
        mAppLicenseType = 0;

        if (!TextUtils.isEmpty(mEnterpriseServerAddr) && !mEnterpriseServerAddr.toLowerCase().startsWith("http")) {
            mEnterpriseServerAddr = "https://" + mEnterpriseServerAddr;
        }

        if (TextUtils.isEmpty(mAppEmailServiceProvider)) {
            mAppEmailServiceProvider = AppEmailServiceProvider.Exchange.getValue();
        }

        // A valid doc viewer configuration forces attachments to stay within approved apps.
        final AppDocViewerServerConfigurations docViewerServerConfigurations = AppDocViewerServerConfigurations.from(mAppDocViewerServerConfigurations);
        // Forcing the message format to 2 here also makes the download-size fallback further down
        // 3 instead of 4.
        if (docViewerServerConfigurations != null && docViewerServerConfigurations.isValid()) {
            mAllowSaveAttachment = false;
            mAllowShareAttachment = false;
            mAllowOnlyOpenInApprovedApp = true;
            mUserMessageFormat = 2;
            Log.d(TAG, "[DocViewer] Changed to Save/Share -> false, OnlyInApprovedApp -> true, messageFormat -> MIME");
        }

        // The first match wins: explicit method string, then the modern flag, then the certificate
        // flag, then Basic. For example, with AppUseModernAuthentication and
        // AppUseLoginCertificate both true and no method string, the result is Modern.
        if (!TextUtils.isEmpty(mAppAuthenticationMethod)) {
            this.mAuthenticationMethod = AppAuthenticationMethod.of(this.mAppAuthenticationMethod);
        } else if (this.mAppUseModernAuthentication) {
            this.mAuthenticationMethod = AppAuthenticationMethod.Modern;
        } else if (this.mUseLoginCertificate) {
            if (this.mAppUseLoginCertificateWithoutUserPassword) {
                this.mAuthenticationMethod = AppAuthenticationMethod.CertificateWithoutPassword;
            } else {
                this.mAuthenticationMethod = AppAuthenticationMethod.Certificate;
            }
        } else {
            this.mAuthenticationMethod = AppAuthenticationMethod.Basic;
        }

        // Example: UserEmail set but UserName empty leaves both null, so getUserEmail and
        // getUserName return null and shouldSetMasterInAgentMode returns true.
        if (TextUtils.isEmpty(mUserEmail) || TextUtils.isEmpty(mUserName)) {
            mUserEmail = null;
            mUserName = null;
            Log.d(TAG, "UserEmail/UserName is empty!!");
        }

        // This runs after the direct read of AppServiceHost, so a non-empty AppServiceHosts always
        // wins, and hasMultipleHostList below sees that list.
        if (!TextUtils.isEmpty(mAppServiceHosts)) {
            mHost = mAppServiceHosts;
        }

        final boolean useModernAuthentication = mAuthenticationMethod == AppAuthenticationMethod.Modern;

        // Several hosts under modern authentication switch selective authentication on. That in
        // turn stops the broker rule further down from turning mAppUseAuthenticationBroker off.
        if (hasMultipleHostList() && useModernAuthentication) {
            mAppSelectiveAuthentication = true;
        }

        if (mAppSpamForwardingEmail != null) {
            mAppSpamForwardingEmail = mAppSpamForwardingEmail.trim();
        }

        // A positive lookback caps the email range, and a range of 0 is replaced outright.
        // Example: lookback 2 turns range 0 or 4 into 2 and leaves 1 alone. Lookback 7 with range
        // 0 gives 7, which the 0 to 5 clamp below then resets to 3.
        if (mPolicyMaxEmailLookback > 0) {
            if (mUserEmailSyncRange == 0) {
                LogTimber.tag(TAG).w("[PolicyMaxEmailLookback] UserEmailSyncRange Changed %d -> %d", mUserEmailSyncRange, mPolicyMaxEmailLookback);
                mUserEmailSyncRange = mPolicyMaxEmailLookback;
            } else if (mUserEmailSyncRange > mPolicyMaxEmailLookback) {
                LogTimber.tag(TAG).w("[PolicyMaxEmailLookback] UserEmailSyncRange Changed %d -> %d", mUserEmailSyncRange, mPolicyMaxEmailLookback);
                mUserEmailSyncRange = mPolicyMaxEmailLookback;
            }
        }

        // Under modern authentication any configured password is dropped. The alias check just
        // below clears it again when it also drops an alias.
        if (useModernAuthentication && !TextUtils.isEmpty(mPassword)) {
            mPassword = null;
            Log.w("Restriction", "AppUseModernAuthentication -> true, Password set to empty");
        }

        // Converts minutes to seconds: 5 becomes 300. Zero and negative values are left as they
        // are.
        if (mPasswordLockTime > 0) {
            mPasswordLockTime *= 60;
        }

        if (useModernAuthentication && !TextUtils.isEmpty(mLoginCertificateAlias)) {
            mLoginCertificateAlias = null;
            mPassword = null;
            Log.w("Restriction", "AppUseModernAuthentication -> true, LoginAlias set to null");
        }

        if (mAllowSyncSystemContactsStorage) {
            mAllowSyncSystemContactsStorage = true;
        }

        // Disallowing system calendar storage also empties a configured default calendar and turns
        // the user's storage flag off, so neither contradicts the allow flag.
        if (!mAllowSyncSystemCalendarStorage) {
            if (!TextUtils.isEmpty(mUserDefaultCalendar)) {
                mUserDefaultCalendar = "";
            }
            mUserSyncSystemCalendarStorage = false;
        }

        if (!mAllowSyncSystemContactsStorage) {
            mUserSyncSystemContactsStorage = false;
        }


        // This runs before the forcing check below, so a vendor that both lacks support and forces
        // multiple accounts ends with multiple accounts on.
        if (mAllowMultiAccount && !nfmVendor.isSupportMultiAccount()) {
            Log.w("Restriction", "MultiAccount not supported!!");
            mAllowMultiAccount = false;
        }

        if (nfmVendor.isForceMultiAccount()) {
            Log.w("Restriction", "MultiAccount -> true (force)");
            mAllowMultiAccount = true;
        }

        // The broker survives only with modern or selective authentication. Selective may have
        // been switched on above by the multiple-host rule.
        if (!useModernAuthentication && !mAppSelectiveAuthentication && mAppUseAuthenticationBroker) {
            Log.w("Restriction", "AppUseAuthenticationBroker -> false (AppUseModernAuthentication - false)");
            mAppUseAuthenticationBroker = false;
        }

        // Placed after the multi-account decisions, so a vendor-forced multi-account setup also
        // gets the "*" wildcard.
        if (TextUtils.isEmpty(mAppServiceSecondaryHosts) && mAllowMultiAccount) {
            mAppServiceSecondaryHosts = "*";
        }

        // Replying or forwarding from another account is pointless with one account, so the flag
        // follows mAllowMultiAccount once that is final.
        if (mAllowReplyOrForwardFromDifferentAccount && !mAllowMultiAccount) {
            mAllowReplyOrForwardFromDifferentAccount = false;
            Log.w("Restriction", "AllowReplyOrForwardOtherAccount -> false (multi account - false)");
        }

        // Empty strings become null here and for mLoginCertificate, so later code only needs a
        // null test.
        if (TextUtils.isEmpty(mLoginCertificateAlias)) {
            mLoginCertificateAlias = null;
        }

        // A configured 0 becomes the -1 no-port sentinel, which isPortValid accepts and hasPort
        // reports as false.
        if (mPort == 0) {
            mPort = -1;
        }

        if (TextUtils.isEmpty(mLoginCertificate)) {
            mLoginCertificate = null;
        }

        // A full device id takes precedence, so the prefix is blanked to "". hasDeviceId stays
        // true through mDeviceId.
        if (!TextUtils.isEmpty(mDeviceId) && !TextUtils.isEmpty(mDeviceIdPrefix)) {
            mDeviceIdPrefix = "";
        }

        // Likewise, a full user agent blanks the prefix to "", so getUserAgentPrefix returns an
        // empty string instead of null.
        if (!TextUtils.isEmpty(mUserAgent) && !TextUtils.isEmpty(mUserAgentPrefix)) {
            mUserAgentPrefix = "";
        }

        // Any code outside 0 to 5 falls back to 3. This includes a value that the lookback cap
        // above set beyond 5.
        if (mUserEmailSyncRange < 0 || mUserEmailSyncRange > 5) {
            mUserEmailSyncRange = 3;
        }

        if (mUserCalendarSyncRange < 0 || mUserCalendarSyncRange > UserCalendarSyncRange.maxRange.getValue()) {
            mUserCalendarSyncRange = UserCalendarSyncRange.defaultRange.getValue();
        }

        // The fallback depends on the message format as settled above. It is 3 for MIME (2), which
        // a valid doc viewer configuration forces, and 4 for anything else.
        int defaultEmailDownloadSize;
        if (mUserMessageFormat == 2) {
            defaultEmailDownloadSize = 3;
        } else {
            defaultEmailDownloadSize = 4;
        }

        // Example: with format 2, a configured 9 or -1 becomes 3, while 0 to 4 are kept.
        if (mUserEmailDownloadSize < 0 || mUserEmailDownloadSize > 4) {
            mUserEmailDownloadSize = defaultEmailDownloadSize;
        }

        // Checked on the bundle after the two removals. Those removals do not involve these keys,
        // so the result is unaffected.
        mHasSecurityTypeOption = bundle.containsKey("AppServiceUseSSL") || bundle.containsKey("AppServiceSSLTrustAll");

        if (mPasswordComplexity == 1 && mPasswordComplexChars == 0) {
            mPasswordComplexChars = 1;
        }

        // Enforce at least 4 failed attempts when a limit is configured.
        if (mPasswordMaxFailed > 0 && mPasswordMaxFailed < 4) {
            mPasswordMaxFailed = 4;
        }
    }

    /**
     * Puts fields back to a fixed baseline and clears the password policy. mAuthenticationMethod
     * is final and untouched here, so the getters that compare against it keep the constructor's
     * choice.
     */
    private void setupDefaultConfig() {
        mAppEditableLoginId = false;
        mPort = -1;
        mUseSSL = true;
        mSSLTrustAll = false;
        mDeviceIdPrefix = null;
        mDeviceType = null;
        mUserAgentPrefix = null;
        mUserAgent = null;
        mAllowDeleteOwnAccount = true;
        mRequestParamTextPlain = false;
        mAllowAutoConfig = false;
        mDeviceId = null;
        mLoginCertificate = null;
        mLoginCertificateAlias = null;
        mUserName = null;
        mUserEmail = null;
        mPassword = null;
        mDomain = null;
        mDisplayName = null;
        mSignature = null;
        mLicenseNumber = null;
        mBrandingBackground = null;
        mBrandingLogo = null;
        mBrandingName = null;
        mBrandingColor = null;
        mBrandingSplashLogo = null;
        mAllowLogging = true;
        mAllowShareContents = true;
        mAllowShareAttachment = true;
        mAllowSaveAttachment = true;
        mAllowSyncSystemCalendarStorage = true;
        mAllowSyncSystemContactsStorage = true;
        mUserDefaultCalendar = null;
        mUserInAppCalendarNotification = true;
        mAllowExportMessage = true;
        mAllowMultiAccount = false;
        mAllowReplyOrForwardFromDifferentAccount = false;
        mAppServiceSecondaryHosts = null;
        mAppUseClassification = false;
        mAppClassificationOptions = null;
        mAppUseAuthenticationBroker = true;
        mUserAutoAdvance = 0;
        mUserDefaultEditor = 0;
        mAllowEmailSync = true;
        mAllowCalendarSync = true;
        mAllowContactsSync = true;
        mAllowTasksSync = true;
        mAllowNotesSync = true;
        mAllowPrint = true;
        mAllowGalShare = true;
        mAllowCamera = true;
        mAllowNotificationPreview = true;
        mIgnoreExchangePolicy = false;
        mUserEmailSyncRange = 3;
        mUserCalendarSyncRange = UserCalendarSyncRange.defaultRange.getValue();
        mUserEmailDownloadSize = 4;
        mUserFontFamily = null;
        mUserFontSize = null;
        mUserFontColor = null;
        mUserReplyFontColor = null;
        mAppAuthenticationMethod = "";
        mLicenseDeviceId = null;
        mUserMessageFormat = 2;
        mAppLicenseType = 0;

        initPasswordPolicy();
    }

    @Override
    public int getLicenseType() {
        return mAppLicenseType;
    }

    /**
     * Resets every AppPassword field. mPasswordEnable returns to -1, so isExchangePasswordPolicy
     * then reports true.
     */
    private void initPasswordPolicy() {
        mPasswordEnable = -1;
        mPasswordComplexity = 0;
        mPasswordMinLength = 0;
        mPasswordExpirationDays = 0;
        mPasswordHistory = 0;
        mPasswordMaxFailed = 0;
        mPasswordLockTime = 0;
        mPasswordComplexChars = 0;
    }

    /**
     * Calling this after construction turns the broker back on. It overrides the constructor's
     * rule that disables it without modern or selective authentication.
     */
    public void setup() {
        mAppUseAuthenticationBroker = true;
    }

    @Override
    public boolean isEditableLoginId() {
        return mAppEditableLoginId;
    }

    @Override
    public boolean isAllowCamera() {
        return mAllowCamera;
    }

    @Override
    public boolean isEnforceSyncWhenRoaming() {
        return mEnforceSyncWhenRoaming;
    }

    @Override
    public boolean canEnforceSyncSetting(String authority) {
        // Only the mailbox kind 1, as MailboxEntity.getMailboxKind reports it for the authority,
        // can have sync enforced, and then only if mEnforceEmailSync is set. Every other kind
        // returns false.
        int accountKind = MailboxEntity.getMailboxKind(authority);
        if (accountKind == 1) {
            return mEnforceEmailSync;
        }
        return false;
    }

    @Override
    public int getAppDeployment() {
        // A value of 1 without agent mode is written back as 0. Later calls therefore return 0
        // even if agent mode could change.
        if (mAppDeployment == 1 && !isAgentMode()) {
            mAppDeployment = 0;
        }
        return mAppDeployment;
    }

    @Override
    public String getUserName() {
        return this.mUserName;
    }

    @Override
    public String getSupportMail() {
        // Trims whitespace around the configured address. A null value yields "".
        if (mAppCustomerServiceEmail != null) {
            return mAppCustomerServiceEmail.trim();
        } else {
            return "";
        }
    }

    @Override
    public NxCompliance createGuestCompliance() {
        // Builds a full compliance first, so the guest compliance starts from every value
        // createCompliance copies.
        NxCompliance compliance = createCompliance();
        return compliance.createGuestCompliance();
    }

    @Override
    public boolean isAppUseLoginCertificateWithoutUserPassword() {
        // Derived from mAuthenticationMethod, so an explicit AppAuthenticationMethod string
        // decides it even when the raw without-password flag disagrees.
        return mAuthenticationMethod == AppAuthenticationMethod.CertificateWithoutPassword;
    }

    @Override
    public boolean isRequestImapOAuth2() {
        // True only when OAuth2 is the chosen method and the provider maps to an IMAP provider.
        return mAuthenticationMethod == AppAuthenticationMethod.OAuth2 && getAppEmailServiceProvider().isImap();
    }

    @Override
    public boolean isUseCertificate() {
        // Covers both certificate variants, with or without a user password.
        return mAuthenticationMethod == AppAuthenticationMethod.CertificateWithoutPassword ||
                mAuthenticationMethod == AppAuthenticationMethod.Certificate;
    }

    @Override
    public boolean isAllowPrint() {
        return mAllowPrint;
    }

    @Override
    public AppServiceTransmissionProtocol getTransmissionProtocol() {
        return AppServiceTransmissionProtocol.of(mAppServiceTransmissionProtocol);
    }

    @Override
    public AppSMTPConfiguration getSMTPConfiguration() {
        // Parsed from the raw string on every call; nothing is cached.
        return AppSMTPConfiguration.ofOrNull(mAppSMTPConfiguration);
    }

    @Override
    public String getAppImapPrefixPath() {
        return mAppImapPathPrefix;
    }

    @Override
    public String getAppDirectCloudConfigurations() {
        return mAppDirectCloudConfigurations;
    }

    @Override
    public List<AppLauncherAppShortcut> getAppLauncherAppShortcuts() {
        return AppLauncherAppShortcut.ofOrNull(mAppLauncherAppShortcuts);
    }

    @Override
    public boolean isChangeAppShortcutItem(String appLauncherAppShortcuts) {
        // TextUtils.equals treats two nulls as equal, so null against null counts as unchanged and
        // returns false.
        return !TextUtils.equals(appLauncherAppShortcuts, mAppLauncherAppShortcuts);
    }

    @Override
    public boolean isImapProvider() {
        AppEmailServiceProvider appEmailServiceProvider = getAppEmailServiceProvider();
        return appEmailServiceProvider.isImap();
    }

    @Override
    public List<AppItem> getUserPinnedApps() {
        // Combines the pinned-app string with freshly parsed launcher shortcuts. Both are parsed
        // again on every call.
        return AppItem.Companion.createForUserPinned(
                mUserPinnedApps,
                getAppLauncherAppShortcuts(),
                true);
    }

    @Override
    public boolean hasEmailMigration() {
        // Parses the migration configuration on each call and reports whether an object came back.
        return getAppMigrationConfiguration() != null;
    }

    @Override
    public AppMigrationConfiguration getAppMigrationConfiguration() {
        return AppMigrationConfiguration.ofOrNull(mAppMigrationConfiguration);
    }

    @Override
    public AppEmailServiceProvider getAppEmailServiceProvider() {
        return AppEmailServiceProvider.of(mAppEmailServiceProvider);
    }


    @Override
    public boolean isWorkMode() {
        return true;
    }

    @Override
    public boolean hasRestriction() {
        return !mEmptyRestriction;
    }

    @Override
    public boolean isPersonalMode() {
        return false;
    }


    @Override
    public String getHost() {
        return this.mHost;
    }

    @Override
    public boolean getIntuneLock() {
        return mUseIntuneLock;
    }

    @Override
    public boolean isAgentMode() {
        return mAgentMode;
    }

    @Override
    public boolean isSyncSystemCalendarStorage() {
        // The allow flag gates the user flag: both must be true for system calendar storage.
        if (!mAllowSyncSystemCalendarStorage) {
            return false;
        }
        return mUserSyncSystemCalendarStorage;
    }

    @Override
    public boolean isSyncSystemContactsStorage() {
        if (!mAllowSyncSystemContactsStorage) {
            return false;
        }
        return mUserSyncSystemContactsStorage;
    }

    @Override
    public boolean getUserReportDiagnosticInfo() {
        return mUserReportDiagnosticInfo;
    }

    @Override
    public int getUserContactsFieldsLevel() {
        return mUserContactsFieldsLevel;
    }

    @Override
    public int getPolicyMaxLookback() {
        return mPolicyMaxEmailLookback;
    }

    @Override
    public boolean hasDeviceType() {
        return !TextUtils.isEmpty(this.mDeviceType);
    }

    @Override
    public boolean hasSecurityTypeOption() {
        return mHasSecurityTypeOption;
    }

    /**
     * Returns true if the account has port setting.
     */
    @Override
    public boolean hasPort() {
        // The -1 sentinel for no port, including a configured 0, yields false.
        return mPort > 0;
    }

    /**
     * Returns the configuration refresh interval, 24 if not set.
     */
    @Override
    public int getConfigRefreshInterval() {
        // Example: 0 or -5 return 24, while 12 returns 12.
        if (mAppConfigRefreshInterval <= 0) {
            return 24;
        }
        return mAppConfigRefreshInterval;
    }

    @Override
    public boolean hasDeviceId() {
        // True if either a full device id or only a prefix is configured.
        return !TextUtils.isEmpty(mDeviceId) || !TextUtils.isEmpty(mDeviceIdPrefix);
    }

    @Override
    public boolean isExchangePasswordPolicy() {
        // -1 is the sentinel set by the field initializer and by initPasswordPolicy.
        return mPasswordEnable == -1;
    }

    @Override
    public int getPasswordEnable() {
        return mPasswordEnable;
    }

    @Override
    public List<Classification> getClassifications() {
        // The first call builds and caches the list, and later calls return that same list object.
        // When classification is off, the cached list stays empty for good.
        if (mCacheClassifications == null) {
            mCacheClassifications = Lists.newArrayList();

            if (mAppUseClassification) {
                if (TextUtils.isEmpty(mAppClassificationOptions)) {
                    // Fallback levels used only when classification is on and no options were
                    // configured. Their add order is the order callers see.
                    mCacheClassifications.add(new Classification("ur", "/ur/", "UNRESTRICTED", 0xFF607D8B, "X-RUS_SENSITIVITY", "10"));
                    mCacheClassifications.add(new Classification("cr", "/cr/", "C. RESTRICTED", 0xFFEF5350, "X-RUS_SENSITIVITY", "20"));
                    mCacheClassifications.add(new Classification("cc", "/cc/", "C. CONFIDENTIAL", 0xFF3F51B5, "X-RUS_SENSITIVITY", "30"));
                } else {
                    try {
                        // If parsing throws, the cache keeps the empty list created above, so
                        // callers see no classifications rather than the built-in ones.
                        mCacheClassifications = Classification.fromJSONArray(mAppClassificationOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mCacheClassifications;
    }

    @Override
    public boolean isClassification() {
        return mAppUseClassification;
    }

    @Override
    public String getSignature() {
        if (this.mSignature == null) {
            return "";
        } else {
            return this.mSignature;
        }
    }

    @Override
    public String getNotesTemplate() {
        if (mUserNotesTemplate == null) {
            return "";
        } else {
            return mUserNotesTemplate;
        }
    }

    @Override
    public String getApprovedAppList() {
        return mApprovedAppList;
    }

    @Override
    public int getApprovedAppMode() {
        // Returns 1 when only approved apps may open content and 0 otherwise.
        return mAllowOnlyOpenInApprovedApp ? 1 : 0;
    }

    @Override
    public int getClipboardMode() {
        // Always 0 here. mAllowCopyPaste is not consulted, though createCompliance does copy it.
        return 0;
    }

    @Override
    @Deprecated
    public boolean isRestrictionSetting(int currentSetting) {
        // Encodes the state as 0 for an empty restriction, 1 for valid and 2 for invalid, then
        // compares that with the caller's code. Because it calls isValid, it can update
        // mValidErrorMessage.
        final int setting;

        if (mEmptyRestriction) {
            setting = 0;
        } else if (isValid()) {
            setting = 1;
        } else {
            setting = 2;
        }

        return setting == currentSetting;
    }

    @Override
    public boolean isValidSilent() {
        return false;
    }

    @Override
    public boolean isSupportMultiAccount(DomainFactory context) {
        return mAllowMultiAccount;
    }

    @Override
    public boolean isSingleSign(DomainFactory factory) {
        // True only when an account already exists and multiple accounts are not supported. With
        // no account, or with multi-account support, the result is false.
        final AccountRepository accountRepo = factory.getAccountRepository();
        if (!accountRepo.hasAccount()) {
            return false;
        }

        if (!isSupportMultiAccount(factory)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isUseProxyAllAccount() {
        // Parses mAppProxyConfigurations on each call. A null proxy, or any apply-to setting other
        // than ALL, gives false.
        ProxyInfo proxyInfo = ProxyInfo.createProxy(mAppProxyConfigurations);
        if (proxyInfo != null
                && proxyInfo.getApplyToAccount() == ProxyInfo.ApplyToAccount.ALL) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isAllAcceptSecondaryHost() {
        // Only the exact string "*" counts. A list that holds "*" among other hosts does not.
        if ("*".equals(mAppServiceSecondaryHosts)) {
            return true;
        }

        return false;
    }

    @Override
    public String getSecondaryHost() {
        if (this.mAppServiceSecondaryHosts == null) {
            return "";
        } else {
            return this.mAppServiceSecondaryHosts;
        }
    }

    @Override
    public String getDeviceId() {
        return this.mDeviceId;
    }


    @Override
    public boolean isAllowReplyForwardFromDifferentAccount() {
        return this.mAllowReplyOrForwardFromDifferentAccount;
    }

    @Override
    public boolean isValid() {
        // With NFAL support, both the host and the enterprise address are required; otherwise only
        // the host is. The port check runs only after that, so the message names the first
        // failure. Example: an empty host with port 70000 reports the host message.
        if (mNfmVendor.isSupportNFAL()) {
            if (TextUtils.isEmpty(this.mEnterpriseServerAddr) || TextUtils.isEmpty(this.mHost)) {
                StringBuilder sb = new StringBuilder();
                sb.append("Information needed for account set-up is not enough.");
                // Only null is printed as -empty-. An empty string is appended as nothing, so the
                // bracket then shows just the label.
                sb.append("[Host : ").append((this.mHost == null ? "-empty-" : this.mHost));
                sb.append(", EnterpriseServerAddr : ").append((this.mEnterpriseServerAddr == null ? "-empty-" : this.mEnterpriseServerAddr));
                sb.append("]");
                this.mValidErrorMessage = sb.toString();
                return false;
            }
        } else if (TextUtils.isEmpty(this.mHost)) {
            StringBuilder sb = new StringBuilder();
            sb.append("Information needed for account set-up is not enough.");
            sb.append("[Host : ").append((this.mHost == null ? "-empty-" : this.mHost));
            sb.append(", EnterpriseServerAddr : ").append((this.mEnterpriseServerAddr == null ? "-empty-" : this.mEnterpriseServerAddr));
            sb.append("]");
            this.mValidErrorMessage = sb.toString();
            return false;
        }

        // Runs after the host checks and stores its own message when the port is outside the
        // accepted range.
        if (!isPortValid(this.mPort)) {
            this.mValidErrorMessage = "Port is invalid.";
            return false;
        }

        return true;
    }

    private boolean isPortValid(int port) {
        // && binds tighter than ||, so this reads as -1, or 1 to 65535. Both 0 and 65536 fail.
        return port == -1 || port > 0 && port < 65536;
    }

    private List<String> getHostList() {
        // Splits mHost with the string extension. hasMultipleHostList asks whether the resulting
        // list holds more than one value.
        return StringExtensionsKt.hostList(mHost);
    }

    @Override
    public boolean hasMultipleHostList() {
        return StringExtensionsKt.hasMultipleValues(getHostList());
    }

    @Override
    public boolean isUseModernAuthentication() {
        return mAuthenticationMethod == AppAuthenticationMethod.Modern;
    }

    @Override
    public int getDownloadableAttachmentsMaxSize() {
        return mUserDownloadableAttachmentsMaxSize;
    }

    @Override
    public boolean isAllowBiometricUnlock() {
        return mAllowBiometricUnlock;
    }

    @Override
    public boolean hasEWSAddress() {
        return !TextUtils.isEmpty(mAppServiceEWSAddress);
    }

    @Override
    public boolean isAllowAutoConfig() {
        return mAllowAutoConfig;
    }

    @Override
    public String getValidErrorString() {
        return this.mValidErrorMessage;
    }

    @Override
    public String toLogString() {
        // Reports a subset of settings, one per line. It shows mAppAuthenticationMethod as
        // configured, not the derived mAuthenticationMethod.
        StringBuilder sb = new StringBuilder();
        sb.append("[Restriction ");

        sb.append("\nStoreType=");
        sb.append(mStoreType);

        sb.append("\nEnterpriseServerAddr=");
        sb.append(this.mEnterpriseServerAddr);
        sb.append("\nPublisher=");
        sb.append(this.mPublisher);
        sb.append("\nUserEmail=");
        sb.append(this.mUserEmail);
        sb.append("\nUserName=");
        sb.append(this.mUserName);
        sb.append("\nHost=");
        sb.append(this.mHost);
        sb.append("\nDeviceId=");
        sb.append(this.mDeviceId);
        sb.append("\nUserAgentPrefix=");
        sb.append(this.mUserAgentPrefix);
        sb.append("\nUserAgent=");
        sb.append(this.mUserAgent);
        sb.append("\nDeviceType=");
        sb.append(this.mDeviceType);
        sb.append("\nAllowDeleteOwnAccount=");
        sb.append(this.mAllowDeleteOwnAccount);
        sb.append("\nAppAuthenticationMethod=");
        sb.append(this.mAppAuthenticationMethod);
        sb.append("\nRequestParamTextPlain=");
        sb.append(this.mRequestParamTextPlain);
        sb.append("\nAllowClassification=");
        sb.append(this.mAppUseClassification);
        sb.append("\nUserClassificationConfig=");
        sb.append(this.mAppClassificationOptions);
        sb.append("\nForceEncryptionStorage=");
        sb.append(this.mForceStorageEncryption);
        sb.append("\nUserMessageFormat=");
        sb.append(this.mUserMessageFormat);

        sb.append("]\n");
        return sb.toString();
    }

    @Override
    public String toString() {
        // Unlike toLogString, this includes port, SSL and certificate fields, and leaves out the
        // store type and enterprise address.
        final StringBuilder s = new StringBuilder();
        s.append("[Restriction ");
        s.append("EmailAddress=");
        s.append(this.mUserEmail);
        s.append(", UserName=");
        s.append(this.mUserName);
        s.append(", Host=");
        s.append(this.mHost);
        s.append(", DeviceIdPrefix=");
        s.append(this.mDeviceIdPrefix);
        s.append(", DeviceId=");
        s.append(this.mDeviceId);
        s.append(", UserAgentPrefx=");
        s.append(this.mUserAgentPrefix);
        s.append(", UserAgent=");
        s.append(this.mUserAgent);
        s.append(", DeviceType=");
        s.append(this.mDeviceType);
        s.append(", LoginCertificate=");
        s.append(this.mLoginCertificate);
        s.append(", LoginCertificatePassword=");
        s.append(this.mLoginCertificatePassword);
        s.append(", LoginCertificateAlias=");
        s.append(this.mLoginCertificateAlias);
        s.append(", UserSMIMESignCertificate=");
        s.append(this.mUserSMIMESignCertificate);
        s.append(", UserSMIMESignCertificatePassword=");
        s.append(this.mUserSMIMESignCertificatePassword);
        s.append(", mUserSMIMEEncryptCertificate=");
        s.append(this.mUserSMIMEEncryptCertificate);
        s.append(", mUserSMIMEEncryptCertificatePassword=");
        s.append(this.mUserSMIMEEncryptCertificatePassword);

        s.append(", AllowDeleteOwnAccount=");
        s.append(this.mAllowDeleteOwnAccount);
        s.append(", RequestParamTextPlain=");
        s.append(this.mRequestParamTextPlain);
        s.append(", Signature=");
        s.append(this.mSignature);
        s.append(", Port=");
        s.append(this.mPort);
        s.append(", UseSSL=");
        s.append(this.mUseSSL);
        s.append(", SSLTrustAll=");
        s.append(this.mSSLTrustAll);
        s.append(", AllowClassification=");
        s.append(this.mAppUseClassification);
        s.append(", UserClassificationConfig=");
        s.append(this.mAppClassificationOptions);
        s.append("]");
        return s.toString();
    }

    @Override
    public String getUserEmail() {
        return mUserEmail;
    }

    @Override
    public AppConfigStoreType getStoreType() {
        return mStoreType;
    }

    @Override
    public String getEnterpriseServerAddr() {
        return mEnterpriseServerAddr;
    }

    @Override
    public String getEmailAddress() {
        return mUserEmail;
    }

    @Override
    public int getMessageFormat() {
        // Example: 0 gives 0 and 2 gives 2, while 1, 5 or -1 all give 1.
        switch (mUserMessageFormat) {
            case 0:
                return 0;
            case 2:
                return 2;
            default:
                return 1;
        }
    }

    @Override
    public int getEmailDownloadSize() {
        // Maps the stored code: 0 to 9, 2 to 6, 3 to 7, 4 to 8, and 1 or any other non-negative
        // value to 5. A negative code returns -1, which is reachable only for an empty
        // restriction.
        if (this.mUserEmailDownloadSize >= 0) {
            switch (this.mUserEmailDownloadSize) {
                case 0:
                    return 9;
                case 2:
                    return 6;
                case 3:
                    return 7;
                case 4:
                    return 8;
                default:
                    return 5;
            }
        }
        return -1;
    }

    @Override
    public String getUserDefaultCalendar() {
        return mUserDefaultCalendar;
    }

    @Override
    public boolean getAllowSystemCalendarStorage() {
        return mAllowSyncSystemCalendarStorage;
    }

    @Override
    public boolean getAllowSystemContactsStorage() {
        return mAllowSyncSystemContactsStorage;
    }

    @Override
    public int getEmailSyncRange() {
        // Maps the stored code: 0 to 6, 1, 2, 4 and 5 to themselves, and 3 or anything else
        // non-negative to 3. A negative code returns -1.
        if (this.mUserEmailSyncRange >= 0) {
            switch (this.mUserEmailSyncRange) {
                case 0:
                    return 6;
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 4:
                    return 4;
                case 5:
                    return 5;
                default:
                    return 3;
            }
        }
        return -1;
    }

    @Override
    public UserCalendarSyncRange getUserCalendarSyncRange() {
        return UserCalendarSyncRange.of(mUserCalendarSyncRange);
    }

    @Override
    public String getClientCertificateAlias() {
        return mLoginCertificateAlias;
    }

    @Override
    public List<String> getDomains(String domain) {
        // Splits on ';' and drops empty pieces. Example: "a;;b;" gives [a, b], and an empty or
        // null input returns null rather than an empty list.
        if (TextUtils.isEmpty(domain)) {
            return null;
        }
        return Lists.newArrayList(Splitter.on(';').omitEmptyStrings().split(domain));
    }

    @Deprecated
    private static String getCertificateName(String certificate, String certificatePassword) {
        try {
            // The same password opens the store and each of its entries.
            byte[] byteArray = Base64.decode(certificate.getBytes(), Base64.DEFAULT);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            KeyStore.PasswordProtection keyPassword = new KeyStore.PasswordProtection(certificatePassword.toCharArray());
            keyStore.load(new ByteArrayInputStream(byteArray), keyPassword.getPassword());
            Enumeration<String> alias = keyStore.aliases();

            // A store with no aliases returns early. The final return covers stores where no entry
            // is a private key entry carrying an X.509 certificate.
            if (!alias.hasMoreElements()) {
                return "";
            }

            while (alias.hasMoreElements()) {
                String aliasName = alias.nextElement();
                KeyStore.Entry entry = keyStore.getEntry(aliasName, keyPassword);
                if (entry instanceof KeyStore.PrivateKeyEntry) {
                    KeyStore.PrivateKeyEntry pkEntry = (KeyStore.PrivateKeyEntry) entry;
                    X509Certificate x509Certificate = (X509Certificate) pkEntry.getCertificate();
                    if (x509Certificate != null) {
                        return buildCertInfo(x509Certificate);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private static String buildCertInfo(X509Certificate cert) {
        // X509Certificate reports each alternative name as a list of type code then value. The
        // first value that is a String is returned, so byte-form names are skipped. Parsing errors
        // or no names give "".
        Collection<List<?>> subjectAlternativeNames = null;
        try {
            subjectAlternativeNames = cert.getSubjectAlternativeNames();
        } catch (CertificateParsingException e) {
            e.printStackTrace();
        }

        if (subjectAlternativeNames != null && subjectAlternativeNames.size() > 0) {
            for (List<?> item : subjectAlternativeNames) {
                if (item.size() >= 2) {
                    Object subject = item.get(1);
                    if (subject instanceof String) {
                        return (String) subject;
                    }
                }
            }
        }

        return "";
    }

    @Override
    public boolean canSelectiveAuthentication() {
        return mAppSelectiveAuthentication;
    }

    @Override
    public boolean isAllowEWSConnectivity() {
        return mAllowEWSConnectivity;
    }

    @Override
    public String getMinimumOSVersion() {
        // Example: "12" gives "Android 12", while an empty or null value gives "".
        if (TextUtils.isEmpty(mAppMinimumOSVersion)) {
            return "";
        }

        return "Android " + mAppMinimumOSVersion;
    }

    @Override
    public String getMinimumSecurityPatch() {
        if (TextUtils.isEmpty(mAppMinimumSecurityPatchVersion)) {
            return "";
        }

        return mAppMinimumSecurityPatchVersion;
    }

    @Override
    public boolean isUnacceptableAndroidSecurityPatch(Context context, String date) {
        // Always false regardless of context and date. The configured minimum is only reported
        // through getMinimumSecurityPatch.
        return false;
    }

    @Override
    public boolean isUnacceptableAndroidOS(Context context) {
        return false;
    }

    @Override
    public NxCompliance createCompliance() {
        // Builds a new NxCompliance on each call from the normalized fields, so it carries the
        // constructor's repairs, such as a cleared password under modern authentication or the
        // forced multi-account flag.
        NxCompliance compliance = new NxCompliance();
        compliance.setPublisher(mPublisher);
        compliance.setDeviceIdPrefix(mDeviceIdPrefix);
        compliance.setDeviceId(mDeviceId);
        compliance.setHost(mHost);
        compliance.setLicenseNumber(mLicenseNumber);
        compliance.setBrandingBackground(mBrandingBackground);
        compliance.setBrandingLogo(mBrandingLogo);
        compliance.setBrandingSplashLogo(mBrandingSplashLogo);
        compliance.setBrandingName(mBrandingName);
        compliance.setBrandingColor(mBrandingColor);
        compliance.setAllowEmailSync(mAllowEmailSync);
        compliance.setAllowCalendarSync(mAllowCalendarSync);
        compliance.setAllowContactsSync(mAllowContactsSync);
        compliance.setAllowTasksSync(mAllowTasksSync);
        compliance.setAllowNotesSync(mAllowNotesSync);
        compliance.setAllowLogging(mAllowLogging);
        compliance.setAllowSecondaryAccountEmailSync(mAllowSecondaryAccountEmailSync);
        compliance.setAllowSecondaryAccountCalendarSync(mAllowSecondaryAccountCalendarSync);
        compliance.setAllowSecondaryAccountContactsSync(mAllowSecondaryAccountContactsSync);
        compliance.setAllowSecondaryAccountTasksSync(mAllowSecondaryAccountTasksSync);
        compliance.setAllowSecondaryAccountNotesSync(mAllowSecondaryAccountNotesSync);
        compliance.setAllowPrint(mAllowPrint);
        compliance.setAllowShareContents(mAllowShareContents);
        compliance.setAllowShareAttachment(mAllowShareAttachment);
        compliance.setAllowSaveAttachment(mAllowSaveAttachment);
        compliance.setAllowGalShare(mAllowGalShare);
        compliance.setAllowExportMessage(mAllowExportMessage);
        compliance.setAllowCopyPaste(mAllowCopyPaste);
        compliance.setAllowScreenshot(mAllowScreenShot);
        compliance.setAllowCamera(mAllowCamera);
        compliance.setApprovedAppList(mApprovedAppList);
        compliance.setAllowOnlyOpenInApprovedApp(mAllowOnlyOpenInApprovedApp);

        compliance.setAllowNotificationPreview(mAllowNotificationPreview);
        compliance.setIgnoreExchangePolicy(mIgnoreExchangePolicy);

        // getSignature turns a null signature into "" before copying.
        compliance.setUserSignature(getSignature());
        compliance.setUserNotesTemplate(mUserNotesTemplate);
        compliance.setUserDisplayName(mDisplayName);
        // Policy changes are always switched off for compliance built from this configuration.
        compliance.setAllowChangePolicy(false);
        compliance.setAppLoginCertificate(mLoginCertificate);
        compliance.setAppLoginCertificatePassword(mLoginCertificatePassword);
        compliance.setAllowDeleteOwnAccount(mAllowDeleteOwnAccount);
        compliance.setRequestParamTextPlain(mRequestParamTextPlain);
        compliance.setClientAlias(mLoginCertificateAlias);
        compliance.setAllowMultiAccount(mAllowMultiAccount);
        compliance.setAllowReplyOrForwardFromDifferentAccount(mAllowReplyOrForwardFromDifferentAccount);
        compliance.setSecondaryHost(mAppServiceSecondaryHosts);
        compliance.setUserDomain(mDomain);
        compliance.setAllowSyncSystemCalendarStorage(mAllowSyncSystemCalendarStorage);
        compliance.setAllowSyncSystemContactsStorage(mAllowSyncSystemContactsStorage);
        compliance.setContactsFieldsLevel(mUserContactsFieldsLevel);
        compliance.setUserDefaultCalendar(mUserDefaultCalendar);

        compliance.setPasswordEnable(mPasswordEnable);
        compliance.setPasswordComplexity(mPasswordComplexity);
        compliance.setPasswordMinLength(mPasswordMinLength);
        compliance.setPasswordExpirationDays(mPasswordExpirationDays);
        compliance.setPasswordHistory(mPasswordHistory);
        compliance.setPasswordMaxFailed(mPasswordMaxFailed);
        // Lock time is passed in seconds, after the constructor's conversion.
        compliance.setPasswordLockTime(mPasswordLockTime);
        compliance.setPasswordComplexChar(mPasswordComplexChars);

        compliance.setUserReportDiagnosticInfo(mUserReportDiagnosticInfo ? 1 : 0);

        compliance.setAllowEWSConnectivity(mAllowEWSConnectivity);
        compliance.setUserDownloadableAttachmentsMaxSize(mUserDownloadableAttachmentsMaxSize);
        compliance.setUserBiometricUnlock(mUserBiometricUnlock);
        compliance.setAllowBiometricUnlock(mAllowBiometricUnlock);
        compliance.setAllowManageFolders(mAllowManageFolders);
        compliance.setUserFavoriteFolders(mUserFavoriteFolders);
        compliance.setEwsUrl(mAppServiceEWSAddress);
        compliance.setAppPreemptivePushScheduling(mAppPreemptivePushScheduling);
        compliance.setAppDefaultCategories(mAppDefaultCategories);
        compliance.setAllowManageCategories(mAllowManageCategories);
        compliance.setAppSelectiveAuthentication(mAppSelectiveAuthentication);
        compliance.setAppSecureMailLoadRemoteImages(mAppSecureMailLoadRemoteImages);
        compliance.setAppModernAuthenticationEnforcedServers(mAppModernAuthenticationEnforcedServers);

        compliance.setAppLDAPConfigurations(mAppLDAPConfigurations);
        compliance.setAppDisableURLRedirection(mAppDisableURLRedirection);
        compliance.setAppStrings(mAppStrings);
        compliance.setAppSecondaryEmailDomains(mAppSecondaryEmailDomains);
        compliance.setUserSyncWhenRoaming(mUserSyncWhenRoaming);
        compliance.setEnforceSyncWhenRoaming(mEnforceSyncWhenRoaming);
        compliance.setAppMinimumSecurityPatchVersion(mAppMinimumSecurityPatchVersion);

        compliance.setAllowCorporateContactsSync(mAllowCorporateContactsSync);
        compliance.setAppCorporateContactsLDAPConfigurations(mAppCorporateContactsLDAPConfigurations);

        compliance.setEnforceEmailSync(mEnforceEmailSync);
        compliance.setUserEmailSync(mUserEmailSync);

        compliance.setAppCorporateContactsSyncFields(mAppCorporateContactsSyncFields);
        compliance.setAppCorporateContactsCallerDisplay(mAppCorporateContactsCallerDisplay);
        compliance.setAppCorporateContactsRefreshInterval(mAppCorporateContactsRefreshInterval);
        compliance.setUserOrganizeByThread(mUserOrganizeByThread);
        compliance.setUserThreadingStyle(mUserThreadingStyle);
        compliance.setAppUseLoginCertificateWithoutUserPassword(mAppUseLoginCertificateWithoutUserPassword);

        compliance.setUserLoadRemoteImages(mUserLoadRemoteImages);
        compliance.setUserMailBodyAutoFit(mUserMailBodyAutoFit);

        compliance.setAllowWidgetEmail(mAllowWidgetEmail);
        compliance.setAllowWidgetCalendarAgenda(mAllowWidgetCalendarAgenda);
        compliance.setAllowWidgetCalendarMonth(mAllowWidgetCalendarMonth);
        compliance.setAllowWidgetTasks(mAllowWidgetTasks);
        compliance.setAllowWidgetBadge(mAllowWidgetBadge);

        compliance.setAppVeritasEvConfigurations(mAppVeritasEvConfigurations);
        compliance.setBrandingSplashColor(mBrandingSplashColor);
        compliance.setEnforceExternalBrowsers(mEnforceExternalBrowsers);
        compliance.setShowAttachmentsInList(mUserShowAttachmentsInList);
        // The raw codes are copied here, not the values mapped by getEmailDownloadSize and
        // getEmailSyncRange.
        compliance.setUserEmailDownloadSize(mUserEmailDownloadSize);
        compliance.setUserEmailSyncRange(mUserEmailSyncRange);

        compliance.setUserMessageFormat(mUserMessageFormat);
        compliance.setAppSpamForwardingEmail(mAppSpamForwardingEmail);
        compliance.setEnforceDeletionOnSpamForwarding(mEnforceDeletionOnSpamForwarding);

        compliance.setUserPassword(mPassword);

        compliance.setAppRecurrenceEventEdit(mAppRecurrenceEventEdit);

        compliance.setUserSigningCertificateAlias(mUserSigningCertificateAlias);
        compliance.setUserEncryptionCertificateAlias(mUserEncryptionCertificateAlias);

        compliance.setPort(mPort);
        compliance.setUseSSL(mUseSSL);
        compliance.setUseTrustSSL(mSSLTrustAll);

        compliance.setEnterpriseServerAddr(mEnterpriseServerAddr);
        compliance.setAppConfigId(mAppConfigId);
        compliance.setWorkspaceId(mWorkspaceId);
        compliance.setUserSyncSystemCalendarStorage(mUserSyncSystemCalendarStorage);
        compliance.setUserSyncSystemContactsStorage(mUserSyncSystemContactsStorage);

        compliance.setAppDocViewerServerConfigurations(mAppDocViewerServerConfigurations);
        // These settings are assigned straight to public fields of NxCompliance rather than
        // through setters.
        compliance.appProxyConfigurations = mAppProxyConfigurations;
        compliance.allowRubusIntegration = mAllowRubusIntegration;
        compliance.appRubusPackageName = mAppRubusPackage;
        compliance.appUseAutodiscover = mAppUseAutoDiscover;

        compliance.appServiceTransmissionProtocol = mAppServiceTransmissionProtocol;
        compliance.appSMTPConfiguration = mAppSMTPConfiguration;
        compliance.appEmailServiceProvider = mAppEmailServiceProvider;
        compliance.appImapPathPrefix = mAppImapPathPrefix;
        compliance.appDirectCloudConfigurations = mAppDirectCloudConfigurations;
        compliance.appLauncherAppShortcuts = mAppLauncherAppShortcuts;
        compliance.appCalDavConfiguration = mAppCalDavConfiguration;
        compliance.appCardDavConfiguration = mAppCardDavConfiguration;
        compliance.userPinnedApps = mUserPinnedApps;

        compliance.setBrandingLogoForDark(mBrandingLogoForDark);

        // A password change is offered only when no password came from configuration.
        if (TextUtils.isEmpty(mPassword)) {
            compliance.setAllowChangePassword(true);
        } else {
            compliance.setAllowChangePassword(false);
        }

        return compliance;
    }

    @Override
    public Set<String> getEnforceExternalBrowsers() {
        // Splits on commas, trims each piece and drops empty ones. Example: " a , ,b" gives {a,
        // b}, and an empty value gives an empty set.
        if (TextUtils.isEmpty(mEnforceExternalBrowsers)) {
            return Sets.newHashSet();
        }
        return Sets.newHashSet(Splitter.on(",")
                .omitEmptyStrings()
                .trimResults()
                .split(mEnforceExternalBrowsers));
    }

    @Override
    public boolean isLimitedBrowser() {
        // True for any non-empty string, even one such as "," that splits to an empty set in
        // getEnforceExternalBrowsers.
        if (TextUtils.isEmpty(mEnforceExternalBrowsers)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean hasVeritasSettings() {
        return !TextUtils.isEmpty(mAppVeritasEvConfigurations);
    }

    @Override
    public AppRecurrenceEventEdit getRecurrenceEditEvent() {
        return AppRecurrenceEventEdit.toEnum(mAppRecurrenceEventEdit);
    }

    @Override
    public int getSecureMailLoadRemoteImages() {
        return mAppSecureMailLoadRemoteImages;
    }

    @Override
    public boolean isAllowShareContents() {
        return mAllowShareContents;
    }

    @Override
    public boolean canURLRedirection() {
        return !mAppDisableURLRedirection;
    }

    @Override
    public String getSecondaryEmailDomains() {
        return mAppSecondaryEmailDomains;
    }

    @Override
    public String getLogo() {
        return mBrandingLogo;
    }

    @Override
    public String getBrandingName() {
        return mBrandingName;
    }

    @Override
    public boolean isIgnoreExchangePolicy() {
        return mIgnoreExchangePolicy;
    }

    @Override
    public boolean isUseAuthenticationBroker() {
        // Can be turned back on by setup() after construction.
        return mAppUseAuthenticationBroker;
    }

    @Override
    public String getAppCorporateContactsLDAPConfigurations() {
        return mAppCorporateContactsLDAPConfigurations;
    }

    @Override
    public String getAppCorporateContactsSyncFields() {
        return mAppCorporateContactsSyncFields;
    }

    @Override
    public int getAppCorporateContactsRefreshInterval() {
        return mAppCorporateContactsRefreshInterval;
    }

    @Override
    public boolean isUserOrganizeByThread() {
        return mUserOrganizeByThread;
    }

    @Override
    public int getUserThreadingStyle() {
        return mUserThreadingStyle;
    }

    @Override
    public boolean getAllowCorporateContactsSync() {
        return mAllowCorporateContactsSync;
    }

    @Override
    public boolean isAllowWidgetEmail() {
        return mAllowWidgetEmail;
    }

    @Override
    public boolean isAllowWidgetCalendarAgenda() {
        return mAllowWidgetCalendarAgenda;
    }

    @Override
    public boolean isAllowWidgetCalendarMonth() {
        return mAllowWidgetCalendarMonth;
    }

    @Override
    public boolean isAllowWidgetTasks() {
        return mAllowWidgetTasks;
    }

    @Override
    public boolean isAllowWidgetBadge() {
        return mAllowWidgetBadge;
    }

    @Override
    public boolean isShowAttachmentsInList() {
        return mUserShowAttachmentsInList;
    }

    @Override
    public boolean isEnforceEncryptionStorage() {
        return mForceStorageEncryption;
    }

    @Override
    public Integer getSplashBackgroundColor() {
        // Null unless mBrandingSplashColor parsed successfully in the constructor.
        return mSplashBackgroundColor;
    }

    @Override
    public boolean shouldSetMasterInAgentMode() {
        // True when no email survived normalization, including the case where a missing UserName
        // cleared it.
        return TextUtils.isEmpty(getEmailAddress());
    }

    @Override
    public String getUserFontSize() {
        return mUserFontSize;
    }

    @Override
    public boolean isSupportRubus() {
        return mAllowRubusIntegration;
    }

    @Override
    public int getPort() {
        // -1 when no port was configured or 0 was given.
        return mPort;
    }

    @Override
    public boolean isUseSSL() {
        return mUseSSL;
    }

    @Override
    public boolean isSSLTrustAll() {
        return mSSLTrustAll;
    }

    @Override
    public String getDeviceType() {
        return mDeviceType;
    }

    @Override
    public String getUserAgentPrefix() {
        // An empty string when a full user agent is configured; otherwise the configured prefix or
        // null.
        return mUserAgentPrefix;
    }

    @Override
    public String getUserAgent() {
        return mUserAgent;
    }

    @Override
    public String getUserAgentExtraInfo() {
        return mUserAgentExtraInfo;
    }

    @Override
    public String getUserDomain() {
        return mDomain;
    }

    @Override
    public String getAppProxyConfigurations() {
        return mAppProxyConfigurations;
    }

    /**
     * Null under modern authentication, because the constructor drops it.
     */
    @Override
    public String getPassword() {
        return mPassword;
    }

    @Override
    public boolean isAllowMultiAccount() {
        return mAllowMultiAccount;
    }

    @Override
    public String getAppSecondaryEmailDomains() {
        return mAppSecondaryEmailDomains;
    }

    @Override
    public int getPasswordComplexity() {
        return mPasswordComplexity;
    }

    @Override
    public int getPasswordMinLength() {
        return mPasswordMinLength;
    }

    @Override
    public int getPasswordExpirationDays() {
        return mPasswordExpirationDays;
    }

    @Override
    public int getPasswordHistory() {
        return mPasswordHistory;
    }

    @Override
    public int getPasswordMaxFailed() {
        return mPasswordMaxFailed;
    }

    /**
     * In seconds once the constructor has converted it. An empty restriction skips that conversion
     * and keeps the raw value.
     */
    @Override
    public int getPasswordLockTime() {
        return mPasswordLockTime;
    }

    @Override
    public int getPasswordComplexChars() {
        return mPasswordComplexChars;
    }

    @Override
    public String getDeviceIdPrefix() {
        // An empty string when a full device id is configured.
        return mDeviceIdPrefix;
    }

    @Override
    public String getAppVeritasEvConfigurations() {
        return mAppVeritasEvConfigurations;
    }

    @Override
    public String getAppLDAPConfigurations() {
        return mAppLDAPConfigurations;
    }

    @Override
    public String getUserSMIMEEncryptCertificate() {
        return mUserSMIMEEncryptCertificate;
    }

    @Override
    public String getUserSMIMEEncryptCertificatePassword() {
        return mUserSMIMEEncryptCertificatePassword;
    }

    @Override
    public String getUserSMIMESignCertificate() {
        return mUserSMIMESignCertificate;
    }

    @Override
    public String getUserSMIMESignCertificatePassword() {
        return mUserSMIMESignCertificatePassword;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public String getUserSessionEmail() {
        return mUserSessionEmail;
    }

    /**
     * Returns the same field as getAllowSystemCalendarStorage. Unlike isSyncSystemCalendarStorage,
     * it ignores the user flag.
     */
    @Override
    public boolean getAllowSyncSystemCalendarStorage() {
        return mAllowSyncSystemCalendarStorage;
    }

    /**
     * Returns the same field as getAllowSystemContactsStorage, without combining it with the user
     * flag.
     */
    @Override
    public boolean getAllowSyncSystemContactsStorage() {
        return mAllowSyncSystemContactsStorage;
    }

    @Override
    public boolean getEnforceSyncWhenRoaming() {
        return mEnforceSyncWhenRoaming;
    }

    @Override
    public int getUserSyncWhenRoaming() {
        return mUserSyncWhenRoaming;
    }

    /**
     * Returns the same field as isAllowEWSConnectivity.
     */
    @Override
    public boolean getAllowEWSConnectivity() {
        return mAllowEWSConnectivity;
    }

    @Override
    public String getAppServiceEWSAddress() {
        return mAppServiceEWSAddress;
    }

    @Override
    public String getBrandingLogo() {
        return mBrandingLogo;
    }

    @Override
    public String getBrandingSplashLogo() {
        return mBrandingSplashLogo;
    }

    @Override
    public int getUserDefaultEditor() {
        return mUserDefaultEditor;
    }

    @Override
    public String getUserFontFamily() {
        return mUserFontFamily;
    }

    @Override
    public String getUserFontColor() {
        return mUserFontColor;
    }

    @Override
    public String getUserReplyFontColor() {
        return mUserReplyFontColor;
    }

    @Override
    public boolean isUserInAppCalendarNotification() {
        return mUserInAppCalendarNotification;
    }

    @Override
    public boolean isAllowScreenShot() {
        return mAllowScreenShot;
    }

    @Override
    public boolean isUserBiometricUnlock() {
        return mUserBiometricUnlock;
    }

    @Override
    public int getUserReFwdSeparatorStyle() {
        return mUserReFwdSeparatorStyle;
    }

    @Override
    public int getUserAutoAdvance() {
        return mUserAutoAdvance;
    }

    @Override
    public String getAppLauncherShortcuts() {
        return mAppLauncherShortcuts;
    }

    @Override
    public int getAppPreemptivePushScheduling() {
        return mAppPreemptivePushScheduling;
    }

    @Override
    public boolean isUserPreemptivePushScheduling() {
        return mUserPreemptivePushScheduling;
    }

    @Override
    public int getAppSecureMailLoadRemoteImages() {
        return mAppSecureMailLoadRemoteImages;
    }

    @Override
    public int getUserLoadRemoteImages() {
        return mUserLoadRemoteImages;
    }

    @Override
    public int getUserMailBodyAutoFit() {
        return mUserMailBodyAutoFit;
    }

    @Override
    public boolean isUserShowAttachmentsInList() {
        return mUserShowAttachmentsInList;
    }

    @Override
    public int getUserContactsFileAs() {
        return mUserContactsFileAs;
    }

    @Override
    public int getUserContactsDisplayAs() {
        return mUserContactsDisplayAs;
    }

    @Override
    public String getLoginCertificate() {
        return mLoginCertificate;
    }

    @Override
    public String getLoginCertificatePassword() {
        return mLoginCertificatePassword;
    }

    @Override
    public String getBrandingColor() {
        return mBrandingColor;
    }

    /**
     * Returns the raw field, which may be null. getSecondaryHost returns "" in that case.
     */
    @Override
    public String getAppServiceSecondaryHosts() {
        return mAppServiceSecondaryHosts;
    }

    @Override
    public boolean isAppUseAutoDiscover() {
        return mAppUseAutoDiscover;
    }

    @Override
    public String getBrandingLogoForDark() {
        return mBrandingLogoForDark;
    }
}
