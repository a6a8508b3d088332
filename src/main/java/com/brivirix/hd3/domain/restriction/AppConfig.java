/*
 * Declares the contract through which the app queries its effective configuration: server and
 * account connection values, managed restrictions and password policy, branding assets, and
 * per-user mail, calendar, contact and widget preferences. Many getters return plain int codes
 * whose meanings are the constant groups declared here, so callers compare results against those
 * constants rather than literal numbers. Three static helpers resolve the branding image files to
 * fixed names under the app's private files directory and need only a Context. A few queries take
 * a DomainFactory, Context, email address or package name as input instead of being plain getters.
 */
package com.brivirix.hd3.domain.restriction;

import android.content.Context;

import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.model.AppConfigStoreType;
import com.brivirix.hd3.domain.model.AppEmailServiceProvider;
import com.brivirix.hd3.domain.model.AppItem;
import com.brivirix.hd3.domain.model.Classification;
import com.brivirix.hd3.domain.model.appconfig.AppMigrationConfiguration;
import com.brivirix.hd3.domain.status.restriction.AppLauncherAppShortcut;
import com.brivirix.hd3.domain.status.restriction.AppRecurrenceEventEdit;
import com.brivirix.hd3.domain.status.restriction.AppSMTPConfiguration;
import com.brivirix.hd3.domain.status.restriction.AppServiceTransmissionProtocol;
import com.brivirix.hd3.domain.status.restriction.UserCalendarSyncRange;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface AppConfig {

    /**
     * Fixed file names for branding images; the static file helpers join them onto
     * Context.getFilesDir(), so renaming one changes where previously saved images are looked up.
     */
    String DARK_LOGO_FILENAME = "darkLogo.png";
    String LOGO_FILENAME = "logo.png";
    String SPLASH_LOGO_FILENAME = "splashLogo.png";

    /**
     * Restriction mode codes 0, 1 and 2 are compared as plain ints, so any new mode needs a
     * distinct value.
     */
    int RESTRICTION_MODE_NOT_SUPPORT = 0;
    /**
     * Setup
     */
    int RESTRICTION_MODE_SETUP = 1;
    /**
     * Not setup
     */
    int RESTRICTION_MODE_NOT_SETUP = 2;

    /**
     * Sync range codes are ordinal positions 0 to 5 running from all mail to one month, not day
     * counts; for example EMAIL_SYNC_RANGE_THREE_DAYS is 2 and EMAIL_SYNC_RANGE_1_WEEK is 3.
     */
    int EMAIL_SYNC_RANGE_ALL_DAY = 0;
    int EMAIL_SYNC_RANGE_ONE_DAY = 1;
    int EMAIL_SYNC_RANGE_THREE_DAYS = 2;
    int EMAIL_SYNC_RANGE_1_WEEK = 3;
    int EMAIL_SYNC_RANGE_2_WEEKS = 4;
    int EMAIL_SYNC_RANGE_1_MONTH = 5;

    /**
     * Declared as a standalone int rather than one of the range codes above; its value 3 coincides
     * with EMAIL_SYNC_RANGE_1_WEEK, so mixing the two would silently select a one-week range.
     */
    int DEFAULT_PAST_DAYS_OF_EMAIL_TO_SYNC = 3;

    /**
     * Download size codes are ordinal 0 to 4 with 0 meaning all; the number is a tier, so code 4
     * stands for 100 KB, not 4 KB.
     */
    int EMAIL_DOWNLOAD_SIZE_ALL = 0;
    int EMAIL_DOWNLOAD_SIZE_10KB = 1;
    int EMAIL_DOWNLOAD_SIZE_20KB = 2;
    int EMAIL_DOWNLOAD_SIZE_50KB = 3;
    int EMAIL_DOWNLOAD_SIZE_100KB = 4;

    /**
     * Defined by reference to the 100 KB tier, code 4, so it follows that constant if its value
     * changes.
     */
    int DEFAULT_EMAIL_DOWNLOAD_SIZE = EMAIL_DOWNLOAD_SIZE_100KB;

    int PASSWORD_COMPLEXITY_SIMPLE = 0;
    int PASSWORD_COMPLEXITY_ALPHA = 1;

    /**
     * Defaults to code 0, the simple tier, again by reference.
     */
    int DEFAULT_PASSWORD_COMPLEXITY = PASSWORD_COMPLEXITY_SIMPLE;

    /**
     * The unknown state is -1 so that an unset value stays distinct from the explicit disable of 0
     * and enable of 1.
     */
    int PASSCODE_UNKNOWN = -1;
    int PASSCODE_DISABLE = 0;
    int PASSCODE_ENABLE = 1;

    /**
     * Level codes are not ordered by how much is kept, since all-except-email is 2 while minimum
     * is 1, so compare them for equality rather than with less-than or greater-than.
     */
    int CONTACTS_FIELDS_LEVEL_ALL = 0;
    int CONTACTS_FIELDS_LEVEL_MINIMUM = 1;
    int CONTACTS_FIELDS_LEVEL_ALL_EXCEPT_EMAIL = 2;

    /**
     * Separator style codes 0 to 4, where 0 means no separator and the two named styles sit at 3
     * and 4.
     */
    int USER_RE_FWD_SEPARATOR_NONE = 0;
    int USER_RE_FWD_SEPARATOR_1PX = 1;
    int USER_RE_FWD_SEPARATOR_2PX = 2;
    int USER_RE_FWD_SEPARATOR_OUTLOOK_2016_STYLE = 3;
    int USER_RE_FWD_SEPARATOR_OUTLOOK_2010_STYLE = 4;

    /**
     * Editor codes: 0 selects the rich editor and 1 the plain text editor.
     */
    int USE_RICH_EDITOR = 0;
    int USE_TEXT_EDITOR = 1;

    int CONFIG_AUTO_ADVANCE_OLDER = 0;
    int CONFIG_AUTO_ADVANCE_NEWER = 1;
    int CONFIG_AUTO_ADVANCE_MESSAGE_LIST = 2;

    /**
     * Default auto-advance is code 0, moving to the older message.
     */
    int DEFAULT_AUTO_ADVANCE = CONFIG_AUTO_ADVANCE_OLDER;

    int MESSAGE_FORMAT_TEXT = 0;
    int MESSAGE_FORMAT_HTML = 1;
    int MESSAGE_FORMAT_MIME = 2;
    /**
     * Default message format is code 2, MIME, chosen over the text 0 and HTML 1 codes.
     */
    int DEFAULT_MESSAGE_FORMAT = MESSAGE_FORMAT_MIME;


    /**
     * Deployment codes: remote is 0 and local is 1.
     */
    int APP_DEPLOYMENT_REMOTE = 0;
    int APP_DEPLOYMENT_LOCAL = 1;

    /**
     * License codes: per device is 0 and per user is 1.
     */
    int LICENSE_TYPE_DEVICE = 0;
    int LICENSE_TYPE_USER = 1;

    AppConfigStoreType getStoreType();

    String getEnterpriseServerAddr();

    String getEmailAddress();

    String getUserEmail();

    @Deprecated
    boolean isRestrictionSetting(final int result);

    @Deprecated
    boolean isValidSilent();

    boolean isValid();

    String getValidErrorString();

    String getBrandingName();

    String getLogo();

    boolean isIgnoreExchangePolicy();

    String getSignature();

    int getEmailSyncRange();

    UserCalendarSyncRange getUserCalendarSyncRange();

    String toLogString();

    String getClientCertificateAlias();

    int getEmailDownloadSize();

    /**
     * Takes a DomainFactory, so the answer is computed by the implementation from more than a
     * stored flag.
     */
    boolean isSupportMultiAccount(DomainFactory domainFactory);

    boolean isSingleSign(DomainFactory domainFactory);

    String getSecondaryHost();

    String getDeviceId();

    boolean isAllowReplyForwardFromDifferentAccount();

    String getUserDefaultCalendar();

    boolean getAllowSystemCalendarStorage();

    boolean getAllowSystemContactsStorage();

    boolean isUseModernAuthentication();

    boolean isWorkMode();

    List<Classification> getClassifications();

    boolean isClassification();

    boolean isUseAuthenticationBroker();

    boolean hasRestriction();

    boolean isPersonalMode();

    boolean isAllAcceptSecondaryHost();

    String getApprovedAppList();

    int getApprovedAppMode();

    int getClipboardMode();

    boolean isAgentMode();

    int getUserContactsFieldsLevel();

    int getPolicyMaxLookback();

    boolean hasDeviceType();

    boolean hasSecurityTypeOption();

    boolean hasPort();

    int getConfigRefreshInterval();

    boolean hasDeviceId();

    boolean isExchangePasswordPolicy();

    int getPasswordEnable();

    boolean isSyncSystemCalendarStorage();

    boolean isSyncSystemContactsStorage();

    boolean getUserReportDiagnosticInfo();

    /**
     * Both OS checks take a Context; the security-patch variant also takes the patch string to
     * compare, which lets callers test a value other than the device's own.
     */
    boolean isUnacceptableAndroidOS(Context context);

    boolean isUnacceptableAndroidSecurityPatch(Context context, String securityPatch);

    boolean isAllowEWSConnectivity();

    String getMinimumOSVersion();

    String getMinimumSecurityPatch();

    String getHost();

    String getSupportMail();

    boolean getIntuneLock();

    boolean isEditableLoginId();

    boolean isAllowCamera();

    int getMessageFormat();

    int getAppDeployment();

    String getUserName();

    int getDownloadableAttachmentsMaxSize();
    boolean isAllowBiometricUnlock();

    boolean hasEWSAddress();

    boolean isAllowAutoConfig();

    int getLicenseType();

    boolean canSelectiveAuthentication();

    int getSecureMailLoadRemoteImages();

    boolean isAllowShareContents();

    boolean canURLRedirection();

    String getSecondaryEmailDomains();

    boolean isEnforceSyncWhenRoaming();

    /**
     * Unlike the plain roaming getters, this check is made per email address.
     */
    boolean canEnforceSyncSetting(String email);

    String getAppCorporateContactsLDAPConfigurations();

    String getAppCorporateContactsSyncFields();

    int getAppCorporateContactsRefreshInterval();

    boolean isUserOrganizeByThread();

    int getUserThreadingStyle();

    boolean getAllowCorporateContactsSync();

    boolean isAllowWidgetEmail();

    boolean isAllowWidgetCalendarAgenda();

    boolean isAllowWidgetCalendarMonth();

    boolean isAllowWidgetTasks();

    boolean isAllowWidgetBadge();

    boolean isShowAttachmentsInList();

    boolean isEnforceEncryptionStorage();

    /**
     * Returns a boxed Integer rather than an int, so an absent color can come back as null and
     * callers must check before unboxing.
     */
    Integer getSplashBackgroundColor();

    Set<String> getEnforceExternalBrowsers();

    boolean isLimitedBrowser();

    boolean hasVeritasSettings();

    AppRecurrenceEventEdit getRecurrenceEditEvent();

    boolean shouldSetMasterInAgentMode();

    String getUserFontSize();

    boolean isSupportRubus();

    int getPort();

    boolean isUseSSL();

    boolean isSSLTrustAll();

    String getDeviceType();

    String getUserAgentPrefix();

    String getUserAgent();

    String getUserAgentExtraInfo();

    String getUserDomain();

    String getAppProxyConfigurations();

    String getPassword();

    boolean isAllowMultiAccount();

    String getAppSecondaryEmailDomains();

    int getPasswordComplexity();

    int getPasswordMinLength();

    int getPasswordExpirationDays();

    int getPasswordHistory();

    int getPasswordMaxFailed();

    int getPasswordLockTime();

    int getPasswordComplexChars();

    String getDeviceIdPrefix();

    boolean hasMultipleHostList();

    /**
     * Returns a list for the given email, so a single address may map to several domains.
     */
    List<String> getDomains(String email);

    String getAppVeritasEvConfigurations();

    String getAppLDAPConfigurations();

    String getNotesTemplate();

    String getUserSMIMEEncryptCertificate();
    String getUserSMIMEEncryptCertificatePassword();

    String getUserSMIMESignCertificate();
    String getUserSMIMESignCertificatePassword();

    String getDisplayName();

    String getUserSessionEmail();

    boolean getAllowSyncSystemCalendarStorage();

    boolean getAllowSyncSystemContactsStorage();

    boolean getEnforceSyncWhenRoaming();

    int getUserSyncWhenRoaming();

    boolean getAllowEWSConnectivity();

    String getAppServiceEWSAddress();

    /**
     * Only builds the path; new File neither creates nor checks the file, so callers must test
     * exists() before reading the image.
     */
    static File getDarkLogoFile(Context context) {
        return new File(context.getFilesDir(), DARK_LOGO_FILENAME);
    }

    static File getLogoFile(Context context) {
        return new File(context.getFilesDir(), LOGO_FILENAME);
    }

    static File getSplashLogoFile(Context context) {
        return new File(context.getFilesDir(), SPLASH_LOGO_FILENAME);
    }

    boolean isUseProxyAllAccount();

    String getBrandingLogo();

    String getBrandingSplashLogo();

    int getUserDefaultEditor();

    String getUserFontFamily();
    String getUserFontColor();
    String getUserReplyFontColor();

    boolean isUserInAppCalendarNotification();

    boolean isAllowScreenShot();

    boolean isUserBiometricUnlock();

    int getUserReFwdSeparatorStyle();

    int getUserAutoAdvance();

    String getAppLauncherShortcuts();

    int getAppPreemptivePushScheduling();

    boolean isUserPreemptivePushScheduling();

    int getAppSecureMailLoadRemoteImages();

    int getUserLoadRemoteImages();

    int getUserMailBodyAutoFit();

    boolean isUserShowAttachmentsInList();

    int getUserContactsFileAs();

    int getUserContactsDisplayAs();

    String getLoginCertificate();
    String getLoginCertificatePassword();

    String getBrandingColor();

    String getAppServiceSecondaryHosts();

    boolean isAppUseAutoDiscover();

    String getBrandingLogoForDark();

    /**
     * Two factory methods, one for normal and one for guest use, each returning a new NxCompliance
     * instead of a stored field.
     */
    NxCompliance createCompliance();

    NxCompliance createGuestCompliance();

    boolean isAppUseLoginCertificateWithoutUserPassword();

    boolean isRequestImapOAuth2();

    boolean isUseCertificate();

    boolean isAllowPrint();

    AppEmailServiceProvider getAppEmailServiceProvider();

    @NotNull
    AppServiceTransmissionProtocol getTransmissionProtocol();

    AppSMTPConfiguration getSMTPConfiguration();

    String getAppImapPrefixPath();

    String getAppDirectCloudConfigurations();

    List<AppLauncherAppShortcut> getAppLauncherAppShortcuts();

    /**
     * Answers per package name, so one call checks a single app shortcut rather than the whole
     * list from getAppLauncherAppShortcuts.
     */
    boolean isChangeAppShortcutItem(String packageName);

    boolean isImapProvider();

    List<AppItem> getUserPinnedApps();

    /**
     * Pairs with getAppMigrationConfiguration below; this flag reports whether a migration is
     * present without building the configuration object.
     */
    boolean hasEmailMigration();

    AppMigrationConfiguration getAppMigrationConfiguration();
}
