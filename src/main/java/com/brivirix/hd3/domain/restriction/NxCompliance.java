/*
 * Holds one account's compliance policy, server connection details and user preferences as
 * NFMProperty-annotated fields, and answers questions about them for the rest of the app. readFrom
 * passes JSON straight to the NFMSerializable superclass, and values come back through plain
 * getters or through getters that translate stored codes: sync range, download size and message
 * format. Static helpers turn an instance into a bit mask (getFlags) or a five-way sync option
 * (getAllowSyncOption), split semicolon host lists, and map a key to and from a compliance file
 * path in the app's files directory. createGuestCompliance builds a separate instance for a guest
 * account from this one. equals delegates to isEqual, which logs both instances through toString
 * whenever they differ. DEFAULT and PERSONAL_DEFAULT are shared mutable instances, so any setter
 * called on them changes them for every reader.
 */
package com.brivirix.hd3.domain.restriction;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.mail.common.base.Strings;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.domain.model.appconfig.AppDocViewerServerConfigurations;
import com.brivirix.hd3.domain.status.restriction.AppSMTPConfiguration;
import com.brivirix.hd3.domain.status.restriction.AppServiceTransmissionProtocol;
import com.brivirix.hd3.domain.status.restriction.UserLoadRemoteImages;
import com.brivirix.nfm.util.NFMProperty;
import com.brivirix.nfm.util.NFMSerializable;
import com.rework.foundation.platform.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Holds the compliance and app-configuration settings for an account. Several getters translate
 * their stored codes instead of returning them, and equality covers only the fields listed in
 * isEqual.
 */
public class NxCompliance extends NFMSerializable implements Parcelable, ICompliance {
    /**
     * Compared literally by canAutoDiscover, not treated as a pattern.
     */
    public static final String ALL_SECONDARY_HOST = "*";
    /**
     * buildComplianceFilename and parseKey both rely on this suffix. A file written under one
     * value would not be parsed under another.
     */
    private static final String FILE_SUFFIX = ".new.compliance.dat";
    public static final String EXTRA_PROFILE = "extra_profile";
    /**
     * Both defaults are shared, mutable instances built during class initialisation. A setter or
     * personalInit called on either changes it for every reader.
     */
    public static final NxCompliance DEFAULT = new NxCompliance();
    /**
     * personalInit mutates the fresh instance and returns it. This instance therefore holds
     * allowMultiAccount and personalMode true, with every other field at its initializer.
     */
    public static final NxCompliance PERSONAL_DEFAULT = new NxCompliance().personalInit();
    /**
     * Each flag is a distinct single bit so getFlags can OR them together without collisions. A
     * new flag needs the next unused bit, 0x200.
     */
    public static final int FLAGS_MULTI_ACCOUNT = 0x01;
    /**
     * This bit is on for a freshly constructed instance because
     * allowReplyOrForwardFromDifferentAccount starts false. If allowEmailSync is also false, 0x08
     * joins it and the mask reads 0x0A.
     */
    public static final int FLAGS_DONT_ALLOW_REPLY_FORWARD_FROM_DIFFERENT_ACCOUNT = 0x02;
    public static final int FLAGS_DONT_ALLOW_NOTIFICATION_PREVIEW = 0x04;
    public static final int FLAGS_DONT_ALLOW_COMPOSE = 0x08;
    public static final int FLAGS_DONT_ALLOW_EWS_CONNECTIVITY = 0x10;
    public static final int FLAGS_DONT_ALLOW_FOLDER_MANAGE = 0x20;
    public static final int FLAGS_ENFORCE_EMAIL_SYNC = 0x40;
    /**
     * This is the only flag derived from a string rather than a boolean. getFlags tests the spam
     * forwarding address for emptiness, not for a true value.
     */
    public static final int FLAGS_ENFORCE_SPAM_FORWARDING_EMAIL = 0x80;
    /**
     * This is the highest bit in use, 256 decimal. It comes from allowRubusIntegration, which
     * createGuestCompliance does not copy, so a newly created guest's mask lacks it.
     */
    public static final int FLAGS_ALLOW_RUBUS_SERVICE = 0x100;

    /**
     * Packs selected settings into a bit mask, and a null compliance yields 0. With every field at
     * its initializer only FLAGS_DONT_ALLOW_REPLY_FORWARD_FROM_DIFFERENT_ACCOUNT is set, so
     * DEFAULT gives 0x02. PERSONAL_DEFAULT also gives 0x02 because it has no secondary hosts.
     */
    public static int getFlags(NxCompliance compliance) {
        // The mask starts empty and each check below only ORs in its own bit. The checks are
        // independent, so their order does not affect the result.
        int flags = 0;
        // A null compliance yields 0, which is not the 0x02 of a default instance. A missing
        // compliance therefore reports fewer restriction bits than a default one.
        if (compliance == null) return flags;

        // Multi-account is reported only when secondary hosts are set as well. allowMultiAccount
        // alone, as in PERSONAL_DEFAULT, leaves this bit clear.
        if (compliance.allowMultiAccount && !TextUtils.isEmpty(compliance.secondaryHosts)) {
            flags = flags | FLAGS_MULTI_ACCOUNT;
        }
        // This check and the next ones invert their setting: a false permission turns its
        // DONT_ALLOW bit on. With notification preview also disallowed, the mask so far is 0x02 |
        // 0x04 = 0x06.
        if (!compliance.allowReplyOrForwardFromDifferentAccount) {
            flags = flags | FLAGS_DONT_ALLOW_REPLY_FORWARD_FROM_DIFFERENT_ACCOUNT;
        }
        if (!compliance.allowNotificationPreview) {
            flags = flags | FLAGS_DONT_ALLOW_NOTIFICATION_PREVIEW;
        }
        if (!compliance.allowEWSConnectivity) {
            flags = flags | FLAGS_DONT_ALLOW_EWS_CONNECTIVITY;
        }
        // A compliance that disallows email sync reports FLAGS_DONT_ALLOW_COMPOSE. No other
        // setting sets that bit.
        if (!compliance.allowEmailSync) {
            flags = flags | FLAGS_DONT_ALLOW_COMPOSE;
        }
        // allowManageFolders starts true, so FLAGS_DONT_ALLOW_FOLDER_MANAGE (0x20) appears only
        // once the permission has been set false.
        if (!compliance.allowManageFolders) {
            flags = flags | FLAGS_DONT_ALLOW_FOLDER_MANAGE;
        }
        // Unlike the permission checks above, this test is positive. enforceEmailSync starts
        // false, so 0x40 appears only when enforcement is switched on.
        if (compliance.enforceEmailSync) {
            flags = flags | FLAGS_ENFORCE_EMAIL_SYNC;
        }

        // Any non-empty forwarding address sets the bit. The address itself is not validated here.
        if (!TextUtils.isEmpty(compliance.appSpamForwardingEmail)) {
            flags = flags | FLAGS_ENFORCE_SPAM_FORWARDING_EMAIL;
        }

        // Also a positive check. The primitive allowRubusIntegration has no initializer and starts
        // false, so the 0x100 bit stays clear until it is set.
        if (compliance.allowRubusIntegration) {
            flags = flags | FLAGS_ALLOW_RUBUS_SERVICE;
        }
        // Worked example: allowMultiAccount true with secondaryHosts "*", allowEmailSync false and
        // everything else at its initializer gives 0x01 | 0x02 | 0x08 = 0x0B.
        return flags;
    }

    /**
     * Only delegates to the superclass, so reading behaves exactly as it does there.
     */
    @Override
    protected void readFrom(JSONObject obj) {
        // No post-processing follows the superclass read. Stored codes such as userEmailSyncRange
        // stay raw and are translated only when their getters are called.
        super.readFrom(obj);
    }

    /**
     * Also used for the isEqual diff log. It omits userPassword, appLoginCertificate,
     * appLoginCertificatePassword, host and port, so those values do not appear in that log line.
     */
    @Override
    public String toString() {
        // The result is multi-line text with one labelled entry per setting. isEqual passes it to
        // the log when two instances differ.
        StringBuilder sb = new StringBuilder();
        // Publisher opens the bracketed block. Each following entry starts with a newline and its
        // label, and most end with a comma.
        sb.append("Compliance: [Publisher:").append(publisher);
        sb.append("\nBrandingLogo:").append(brandingLogo).append(", ");
        sb.append("\nBrandingSplashLogo:").append(brandingSplashLogo).append(", ");
        sb.append("\nBrandingName:").append(brandingName).append(",");
        sb.append("\nBrandingColor:").append(brandingColor);
        sb.append("\nEmailSync:").append(allowEmailSync).append(", ");
        sb.append("\nCalendarSync:").append(allowCalendarSync).append(", ");
        sb.append("\nContactsSync:").append(allowContactsSync).append(", ");
        sb.append("\nTasksSync:").append(allowTasksSync).append(", ");
        sb.append("\nNotesSync:").append(allowNotesSync).append(", ");
        sb.append("\nPrint:").append(allowPrint).append(", ");
        sb.append("\nShareContents:").append(allowShareContents).append(", ");
        sb.append("\nShareAttachment:").append(allowShareAttachment).append(", ");
        sb.append("\nSaveAttachment:").append(allowSaveAttachment).append(", ");
        sb.append("\nGalShare:").append(allowGalShare).append(", ");
        sb.append("\nDeleteOwnAccount:").append(allowDeleteOwnAccount).append(", ");
        sb.append("\nNotificationPreview:").append(allowNotificationPreview).append(", ");
        sb.append("\nIgnoreExchangePolicy:").append(ignoreExchangePolicy).append(", ");
        // The license number and client alias are appended as they are, so both appear in any log
        // line built from toString.
        sb.append("\nUserLicenseNumber: ").append(licenseNumber);
        sb.append("\nClientAlias: ").append(clientAlias);
        sb.append("\nRequestParamTextPlain: ").append(requestParamTextPlain);
        sb.append("\nMultiAccount:").append(allowMultiAccount).append(", ");
        sb.append("\nReplyOrForwardFromDifferentAccount:").append(allowReplyOrForwardFromDifferentAccount).append(", ");
        sb.append("\nSecondaryHost:").append(secondaryHosts).append(", ");
        sb.append("\nAllowSyncSystemCalendarStorage:").append(allowSyncSystemCalendarStorage).append(", ");
        sb.append("\nAllowSyncSystemContactsStorage:").append(allowSyncSystemContactsStorage).append(", ");
        sb.append("\nUserDefaultCalendar:").append(userDefaultCalendar).append(", ");
        sb.append("\nSecondaryEmailSync:").append(allowSecondaryAccountEmailSync).append(",");
        sb.append("\nSecondaryCalendarSync:").append(allowSecondaryAccountCalendarSync).append(",");
        sb.append("\nSecondaryContactsSync:").append(allowSecondaryAccountContactsSync).append(",");
        sb.append("\nSecondaryTasksSync:").append(allowSecondaryAccountTasksSync).append(",");
        sb.append("\nSecondaryNotesSync:").append(allowSecondaryAccountNotesSync).append(",");
        sb.append("\nAllowOnlyOpenInApprovedApp:").append(allowOnlyOpenInApprovedApp).append(",");
        sb.append("\nAllowCopyPaste:").append(allowCopyPaste).append(",");
        sb.append("\nAllowScreenshot:").append(allowScreenshot).append(",");
        sb.append("\nApprovedAppList:").append(approvedAppList).append(",");
        sb.append("\nAllowExportMessage:").append(allowExportMessage).append(",");
        sb.append("\nAppServiceTransmissionProtocol:").append(appServiceTransmissionProtocol).append(",");
        sb.append("\nUserContactsFieldsLevel:").append(contactsFieldsLevel).append(",");
        sb.append("\nUserReportDiagnosticInfo:").append(userReportDiagnosticInfo).append(",");
        sb.append("\nAllowEWSConnectivity:").append(allowEWSConnectivity).append(",");
        sb.append("\nAllowCamera:").append(allowCamera).append(",");
        sb.append("\nWorkspaceId:").append(workspaceId).append(",");
        sb.append("\nAppConfigId:").append(appConfigId).append(",");
        sb.append("\nAppDocViewerServerConfigurations:").append(appDocViewerServerConfigurations).append(",");
        sb.append("\nUserDownloadableAttachmentsMaxSize:").append(userDownloadableAttachmentsMaxSize).append(",");
        sb.append("\nUserBiometricUnlock:").append(userBiometricUnlock).append(",");
        sb.append("\nAllowBiometricUnlock:").append(allowBiometricUnlock).append(",");
        sb.append("\nAllowManageFolders:").append(allowManageFolders).append(",");
        sb.append("\nUserFavoriteFolders:").append(userFavoriteFolders).append(",");
        sb.append("\nEWSUrl:").append(ewsUrl).append(",");
        sb.append("\nAppPreemptivePushScheduling:").append(appPreemptivePushScheduling).append(",");
        sb.append("\nAppSelectiveAuthentication:").append(appSelectiveAuthentication).append(",");
        sb.append("\nAppSecureMailLoadRemoteImages:").append(appSecureMailLoadRemoteImages).append(",");
        sb.append("\nAppModernAuthenticationEnforcedServers:").append(appModernAuthenticationEnforcedServers).append(",");
        sb.append("\nAppLDAPConfigurations:").append(appLDAPConfigurations).append(",");
        sb.append("\nAppDisableURLRedirection:").append(appDisableURLRedirection).append(",");
        sb.append("\nAppStrings:").append(appStrings).append(",");
        sb.append("\nAppSecondaryEmailDomains:").append(appSecondaryEmailDomains).append(",");
        sb.append("\nUserSyncWhenRoaming:").append(userSyncWhenRoaming).append(",");
        sb.append("\nEnforceSyncWhenRoaming:").append(enforceSyncWhenRoaming).append(",");
        sb.append("\nEnforceEmailSync:").append(enforceEmailSync).append(",");
        sb.append("\nUserEmailSync:").append(userEmailSync).append(",");
        sb.append("\nUserLoadRemoteImages:").append(userLoadRemoteImages).append(",");
        sb.append("\nUserMailBodyAutoFit:").append(userMailBodyAutoFit).append(",");
        sb.append("\nRubusService:").append(allowRubusIntegration).append(",");
        sb.append("\nAppRubusPackageName:").append(appRubusPackageName).append(",");
        sb.append("\nAppUseAutodiscover:").append(appUseAutodiscover).append(",");
        sb.append("\nBrandingLogoForDark:").append(brandingLogoForDark).append(",");
        sb.append("\nAllowCorporateContactsSync:").append(allowCorporateContactsSync).append(",");
        sb.append("\nAppCorporateContactsLDAPConfigurations:").append(appCorporateContactsLDAPConfigurations).append(",");
        sb.append("\nAppCorporateContactsSyncFields:").append(appCorporateContactsSyncFields).append(",");
        sb.append("\nAppCorporateContactsCallerDisplay:").append(appCorporateContactsCallerDisplay).append(",");
        sb.append("\nAppUseLoginCertificateWithoutUserPassword:").append(appUseLoginCertificateWithoutUserPassword).append(",");
        sb.append("\nAppCorporateContactsRefreshInterval:").append(appCorporateContactsRefreshInterval).append(",");
        sb.append("\nUserOrganizeByThread:").append(userOrganizeByThread).append(",");
        sb.append("\nUserThreadingStyle:").append(userThreadingStyle).append(",");
        sb.append("\nAllowWidgetEmail:").append(allowWidgetEmail).append(",");
        sb.append("\nAllowWidgetCalendarAgenda:").append(allowWidgetCalendarAgenda).append(",");
        sb.append("\nAllowWidgetCalendarMonth:").append(allowWidgetCalendarMonth).append(",");
        sb.append("\nAllowWidgetTasks:").append(allowWidgetTasks).append(",");
        sb.append("\nAllowWidgetBadge:").append(allowWidgetBadge).append(",");
        sb.append("\nAppVeritasEvConfigurations:").append(appVeritasEvConfigurations).append(",");
        sb.append("\nBrandingSplashColor:").append(brandingSplashColor).append(",");
        sb.append("\nEnforceExternalBrowsers:").append(enforceExternalBrowsers).append(",");
        sb.append("\nEnforceDeletionOnSpamForwarding:").append(enforceDeletionOnSpamForwarding).append(",");
        sb.append("\nAppSpamForwardingEmail:").append(appSpamForwardingEmail).append(",");
        sb.append("\nAppRecurrenceEventEdit:").append(appRecurrenceEventEdit).append(",");
        sb.append("\nUserSigningCertificateAlias:").append(userSigningCertificateAlias).append(",");
        sb.append("\nUserEncryptionCertificateAlias:").append(userEncryptionCertificateAlias).append(",");
        sb.append("\nUserShowAttachmentsInList:").append(userShowAttachmentsInList).append(",");
        sb.append("\nUserEmailSyncRange:").append(userEmailSyncRange).append(",");
        sb.append("\nUserEmailDownloadSize:").append(userEmailDownloadSize).append(",");
        sb.append("\nUserMessageFormat:").append(userMessageFormat).append(",");
        sb.append("\nEnterpriseServerAddr:").append(enterpriseServerAddr).append(",");
        sb.append("\nAppProxyConfigurations:").append(appProxyConfigurations).append(",");
        sb.append("\nAppSMTPConfiguration:").append(appSMTPConfiguration).append(",");
        sb.append("\nAppEmailServiceProvider:").append(appEmailServiceProvider).append(",");
        sb.append("\nAppImapPathPrefix:").append(appImapPathPrefix).append(",");
        sb.append("\nAppDirectCloudConfigurations:").append(appDirectCloudConfigurations).append(",");
        sb.append("\nAppLauncherAppShortcuts:").append(appLauncherAppShortcuts).append(",");
        sb.append("\nUserPinnedApps:").append(userPinnedApps).append(",");
        // The dashed lines split the output into the general settings above and the
        // password-policy section that follows.
        sb.append("\n----------------\n");
        // All eight password-policy ints are printed, including passwordEnable. Its value of -1 is
        // what isPasscodePolicy treats as no policy.
        sb.append("PasswordEnable:").append(passwordEnable).append(",");
        sb.append("\nPasswordComplexity:").append(passwordComplexity).append(",");
        sb.append("\nPasswordMinLength:").append(passwordMinLength).append(",");
        sb.append("\nPasswordExpirationDays:").append(passwordExpirationDays).append(",");
        sb.append("\nPasswordHistory:").append(passwordHistory).append(",");
        sb.append("\nPasswordMaxFailed:").append(passwordMaxFailed).append(",");
        sb.append("\nPasswordLockTime:").append(passwordLockTime).append(",");
        sb.append("\nPasswordComplexChar:").append(passwordComplexChar).append(",");
        sb.append("\n----------------\n");
        sb.append("]");
        return sb.toString();
    }

    /**
     * The publisher is neither compared by isEqual nor copied into guests. Two instances that
     * differ only in publisher are equal.
     */
    @NFMProperty(key = "AppServicePublisher")
    private String publisher;

    /**
     * Neither device field is copied by createGuestCompliance, so a guest starts with both null.
     */
    @NFMProperty(key = "AppDeviceIdPrefix")
    private String deviceIdPrefix;

    @NFMProperty(key = "AppDeviceId")
    private String deviceId;

    /**
     * Host, port, useSSL and useTrustSSL are all absent from isEqual. Changing only the server
     * endpoint therefore leaves equals true and writes no diff log.
     */
    @NFMProperty(key = "AppServiceHost")
    private String host;

    @NFMProperty(key = "AppServicePort")
    private int port = -1;

    /**
     * SSL starts on and trust-all starts off. A guest copies neither, so a new guest always begins
     * with these two initializer values.
     */
    @NFMProperty(key = "AppServiceUseSSL")
    private boolean useSSL = true;

    @NFMProperty(key = "AppServiceSSLTrustAll")
    private boolean useTrustSSL = false;

    /**
     * getFlags sets FLAGS_MULTI_ACCOUNT only when this is non-empty and allowMultiAccount is true.
     */
    @NFMProperty(key = "AppServiceSecondaryHosts")
    private String secondaryHosts;

    /**
     * The license number and client alias both appear in toString. Neither is compared by isEqual
     * or copied into guests.
     */
    @NFMProperty(key = "UserLicenseNumber")
    private String licenseNumber;

    @NFMProperty(key = "AppLoginCertificateAlias")
    private String clientAlias;

    /**
     * Unlike the other branding fields, the background is not compared by isEqual even when
     * isCheckAll is true, and toString does not print it.
     */
    @NFMProperty(key = "BrandingBackground")
    private String brandingBackground;

    /**
     * Logo, name and colour take part in isEqual only under isCheckAll. None of them is copied
     * into guests, where they start null.
     */
    @NFMProperty(key = "BrandingLogo")
    private String brandingLogo;

    @NFMProperty(key = "BrandingName")
    private String brandingName;

    @NFMProperty(key = "BrandingColor")
    private String brandingColor;

    /**
     * Calendar, contacts, tasks, notes and email sync are the five primary permissions. They feed
     * isSyncRestriction types 2, 3, 4, 5 and 1, and also hashCode and equalsSyncAllowSet.
     */
    @NFMProperty(key = "AllowCalendarSync")
    private boolean allowCalendarSync = true;

    @NFMProperty(key = "AllowContactsSync")
    private boolean allowContactsSync = true;

    @NFMProperty(key = "AllowTasksSync")
    private boolean allowTasksSync = true;

    @NFMProperty(key = "AllowNotesSync")
    private boolean allowNotesSync = true;

    /**
     * Also controls FLAGS_DONT_ALLOW_COMPOSE in getFlags and the type 1 answer of
     * isSyncRestriction.
     */
    @NFMProperty(key = "AllowEmailSync")
    private boolean allowEmailSync = true;

    /**
     * createGuestCompliance reads these five secondary flags as the guest's primary permissions.
     * isEqual compares them, but hashCode and equalsSyncAllowSet ignore them.
     */
    @NFMProperty(key = "AllowSecondaryAccountCalendarSync")
    private boolean allowSecondaryAccountCalendarSync = true;

    @NFMProperty(key = "AllowSecondaryAccountContactsSync")
    private boolean allowSecondaryAccountContactsSync = true;

    @NFMProperty(key = "AllowSecondaryAccountTasksSync")
    private boolean allowSecondaryAccountTasksSync = true;

    @NFMProperty(key = "AllowSecondaryAccountNotesSync")
    private boolean allowSecondaryAccountNotesSync = true;

    @NFMProperty(key = "AllowSecondaryAccountEmailSync")
    private boolean allowSecondaryAccountEmailSync = true;

    /**
     * isEqual compares this flag, but createGuestCompliance does not copy it, so a guest always
     * starts with logging allowed.
     */
    @NFMProperty(key = "AllowLogging")
    private boolean allowLogging = true;

    @NFMProperty(key = "AllowPrint")
    private boolean allowPrint = true;

    @NFMProperty(key = "AllowShareContents")
    private boolean allowShareContents = true;

    @NFMProperty(key = "AllowShareAttachment")
    private boolean allowShareAttachment = true;

    @NFMProperty(key = "AllowSaveAttachment")
    private boolean allowSaveAttachment = true;

    @NFMProperty(key = "AllowGalShare")
    private boolean allowGalShare = true;

    /**
     * This flag is not copied into guests, so a guest starts with account deletion allowed
     * whatever this instance holds.
     */
    @NFMProperty(key = "AllowDeleteOwnAccount")
    private boolean allowDeleteOwnAccount = true;

    /**
     * This flag starts false. createGuestCompliance copies it, unlike host, port and the two SSL
     * flags.
     */
    @NFMProperty(key = "AppReqParamPlaintext")
    private boolean requestParamTextPlain = false;

    @NFMProperty(key = "AllowNotificationPreview")
    private boolean allowNotificationPreview = true;

    /**
     * This flag starts false. isEqual compares it, but createGuestCompliance does not copy it into
     * guests.
     */
    @NFMProperty(key = "IgnoreExchangePolicy")
    private boolean ignoreExchangePolicy = false;

    /**
     * The user domain is not compared by isEqual, not printed by toString and not copied into
     * guests.
     */
    @NFMProperty(key = "UserDomain")
    private String userDomain;

    @NFMProperty(key = "AllowSyncSystemCalendarStorage")
    private boolean allowSyncSystemCalendarStorage = true;

    @NFMProperty(key = "AllowSyncSystemContactsStorage")
    private boolean allowSyncSystemContactsStorage = true;

    /**
     * isEqual compares the default calendar, but it is not copied, so a guest starts with none.
     */
    @NFMProperty(key = "UserDefaultCalendar")
    private String userDefaultCalendar;

    /**
     * The password-change and policy-change permissions are compared by isEqual but not copied. A
     * guest starts with both true.
     */
    @NFMProperty(key = "AllowChangePassword")
    private boolean allowChangePassword = true;

    /**
     * The signature never takes part in equality. The display name takes part only under
     * isCheckAll. Neither is copied into guests.
     */
    @NFMProperty(key = "UserSignature")
    private String userSignature;

    @NFMProperty(key = "UserDisplayName")
    private String userDisplayName;

    @NFMProperty(key = "AllowChangePolicy")
    private boolean allowChangePolicy = true;

    /**
     * Off by default; personalInit turns it on for PERSONAL_DEFAULT.
     */
    @NFMProperty(key = "AllowMultipleAccounts")
    private boolean allowMultiAccount = false;

    /**
     * Defaults to false, which is why a default compliance reports 0x02 from getFlags.
     */
    @NFMProperty(key = "AllowReFwdFromDA")
    private boolean allowReplyOrForwardFromDifferentAccount = false;

    /**
     * Export starts disallowed, unlike most allow flags in this class, which start true.
     * createGuestCompliance copies it.
     */
    @NFMProperty(key = "AllowExportMessage")
    private boolean allowExportMessage = false;

    /**
     * isEqual compares the login certificate and its password. Neither is copied into guests, so a
     * guest starts without them.
     */
    @NFMProperty(key = "AppLoginCertificate")
    private String appLoginCertificate;

    @NFMProperty(key = "AppLoginCertificate_PWD")
    private String appLoginCertificatePassword;

    // Password Policy
    // -1: unset
    @NFMProperty(key = "AppPasswordEnable")
    private int passwordEnable = -1;

    /**
     * These seven policy values start at 0 and are copied into guests together with
     * passwordEnable. isPasscodePolicy looks only at passwordEnable, so these can hold non-zero
     * values while it reports no policy.
     */
    @NFMProperty(key = "AppPasswordComplexity")
    private int passwordComplexity;

    @NFMProperty(key = "AppPasswordMinLength")
    private int passwordMinLength;

    @NFMProperty(key = "AppPasswordExpirationDays")
    private int passwordExpirationDays;

    @NFMProperty(key = "AppPasswordHistory")
    private int passwordHistory;

    @NFMProperty(key = "AppPasswordMaxFailed")
    private int passwordMaxFailed;

    @NFMProperty(key = "AppPasswordLockTime")
    private int passwordLockTime;

    @NFMProperty(key = "AppPasswordComplexChar")
    private int passwordComplexChar;

    /**
     * This flag starts false because the primitive has no initializer. It and approvedAppList are
     * compared by isEqual, but neither is copied into guests.
     */
    @NFMProperty(key = "AllowOnlyWhitelistedApps")
    private boolean allowOnlyOpenInApprovedApp;

    /**
     * isEqual compares the copy-paste, camera and screenshot permissions, but none is copied. A
     * guest therefore allows all three.
     */
    @NFMProperty(key = "AllowCopyPaste")
    private boolean allowCopyPaste = true;

    @NFMProperty(key = "AllowCamera")
    private boolean allowCamera = true;

    @NFMProperty(key = "AllowScreenShot")
    private boolean allowScreenshot = true;

    @NFMProperty(key = "AppWhitelistedApps")
    private String approvedAppList;


    /**
     * This value starts at 0 and is copied into guests unchanged.
     */
    @NFMProperty(key = "UserContactsFieldsLevel")
    private int contactsFieldsLevel = 0;

    /**
     * This value starts at -1. It is neither compared by isEqual nor copied into guests, so only
     * toString shows a difference in it.
     */
    @NFMProperty(key = "UserReportDiagnosticInfo")
    private int userReportDiagnosticInfo = -1;

    // Legacy Compliance
    @Deprecated
    private boolean allowEWSConnectivity = true;

    /**
     * Unlike its neighbours, this field carries NFMProperty without a key. It is set by
     * personalInit or setPersonalMode, and isEqual does not compare it, so a personal and a
     * non-personal instance can be equal.
     */
    @NFMProperty
    private boolean personalMode;

    @NFMProperty(key = "UserNotesTemplate")
    private String userNotesTemplate;

    /**
     * This value starts at 0. isEqual compares it and createGuestCompliance copies it.
     */
    @NFMProperty(key = "UserDownloadableAttachmentsMaxSize")
    private int userDownloadableAttachmentsMaxSize;

    /**
     * The user choice starts off and the policy permission starts on. isEqual compares both, but
     * neither biometric field is copied into guests.
     */
    @NFMProperty(key = "UserBiometricUnlock")
    private boolean userBiometricUnlock;

    @NFMProperty(key = "AllowBiometricUnlock")
    private boolean allowBiometricUnlock = true;

    @NFMProperty(key = "AllowManageFolders")
    private boolean allowManageFolders = true;

    @NFMProperty(key = "UserFavoriteFolders")
    private String userFavoriteFolders;

    /**
     * The default categories and the manage-categories permission are both copied into guests and
     * compared by isEqual.
     */
    @NFMProperty(key = "AppDefaultCategories")
    private String appDefaultCategories;

    @NFMProperty(key = "AllowManageCategories")
    private boolean allowManageCategories = true;

    /**
     * isEqual compares the EWS URL, but it is not copied into guests, where it starts null.
     */
    @NFMProperty(key = "AppEWSURL")
    private String ewsUrl;

    /**
     * This value starts at -1. isEqual compares it, but it is not copied into guests.
     */
    @NFMProperty(key = "AppPreemptivePushScheduling")
    private int appPreemptivePushScheduling = -1;

    @NFMProperty(key = "AppSelectiveAuthentication")
    private boolean appSelectiveAuthentication = false;

    /**
     * The field holds the int value of an enum constant, not the enum, so isEqual compares it with
     * ==. Guests do not receive it and start at the DoNotLoad value.
     */
    @NFMProperty(key = "AppSecureMailLoadRemoteImages")
    private int appSecureMailLoadRemoteImages = UserLoadRemoteImages.DoNotLoad.getValue();

    /**
     * Comma-separated host list read by isModernAuthenticationEnforcedServer. Items are compared
     * whole, untrimmed and ignoring case.
     */
    @NFMProperty(key = "AppModernAuthenticationEnforcedServers")
    private String appModernAuthenticationEnforcedServers;

    @NFMProperty(key = "BrandingSplashLogo")
    private String brandingSplashLogo;

    /**
     * The LDAP configuration is kept as raw text. Nothing in this class parses it, and isEqual
     * compares it as a string.
     */
    @NFMProperty(key = "AppLDAPConfigurations")
    private String appLDAPConfigurations;

    @NFMProperty(key = "AppDisableURLRedirection")
    private boolean appDisableURLRedirection = false;

    @NFMProperty(key = "AppStrings")
    private String appStrings;

    @NFMProperty(key = "AppSecondaryEmailDomains")
    private String appSecondaryEmailDomains;

    @NFMProperty(key = "UserSyncWhenRoaming")
    private int userSyncWhenRoaming = 0;

    @NFMProperty(key = "EnforceSyncWhenRoaming")
    private boolean enforceSyncWhenRoaming = false;

    /**
     * This value is neither compared by isEqual nor printed by toString, so a change to it alone
     * is invisible to both.
     */
    @NFMProperty(key = "AppMinimumSecurityPatchVersion")
    private String appMinimumSecurityPatchVersion;

    /**
     * This flag starts false. It is copied into guests together with the three corporate-contacts
     * strings and the refresh interval.
     */
    @NFMProperty(key = "AllowCorporateContactsSync")
    private boolean allowCorporateContactsSync;

    @NFMProperty(key = "AppCorporateContactsLDAPConfigurations")
    private String appCorporateContactsLDAPConfigurations;

    /**
     * canEnforceSyncSetting(1) and getFlags both read this flag, and createGuestCompliance copies
     * it.
     */
    @NFMProperty(key = "EnforceEmailSync")
    private boolean enforceEmailSync;

    /**
     * getDefaultUserSetting(1) returns this value. With the true initializer, mail sync is on by
     * default for the user.
     */
    @NFMProperty(key = "UserEmailSync")
    private boolean userEmailSync = true;

    @NFMProperty(key = "AppCorporateContactsSyncFields")
    private String appCorporateContactsSyncFields;

    @NFMProperty(key = "AppCorporateContactsCallerDisplay")
    private String appCorporateContactsCallerDisplay;

    @NFMProperty(key = "AppUseLoginCertificateWithoutUserPassword")
    private boolean appUseLoginCertificateWithoutUserPassword;

    @NFMProperty(key = "AppCorporateContactsRefreshInterval")
    private int appCorporateContactsRefreshInterval;

    /**
     * This is the user-level image choice, kept apart from appSecureMailLoadRemoteImages. Guests
     * copy this value but not the app-level one.
     */
    @NFMProperty(key = "UserLoadRemoteImages")
    private int userLoadRemoteImages = UserLoadRemoteImages.AskBeforeDisplayingRemoteImages.getValue();

    /**
     * The stored key differs from the field name. toString labels the value UserMailBodyAutoFit
     * while the key reads UserEmailBodyZoom. It starts at 1 and is copied into guests.
     */
    @NFMProperty(key = "UserEmailBodyZoom")
    private int userMailBodyAutoFit = 1;

    @NFMProperty(key = "UserOrganizeByThread")
    private boolean userOrganizeByThread = true;

    @NFMProperty(key = "UserThreadingStyle")
    private int userThreadingStyle = 1;

    /**
     * The five widget permissions all start true. isEqual compares them and createGuestCompliance
     * copies them.
     */
    @NFMProperty(key = "AllowWidgetEmail")
    private boolean allowWidgetEmail = true;

    @NFMProperty(key = "AllowWidgetCalendarAgenda")
    private boolean allowWidgetCalendarAgenda = true;

    @NFMProperty(key = "AllowWidgetCalendarMonth")
    private boolean allowWidgetCalendarMonth = true;

    @NFMProperty(key = "AllowWidgetTasks")
    private boolean allowWidgetTasks = true;

    @NFMProperty(key = "AllowWidgetBadge")
    private boolean allowWidgetBadge = true;

    @NFMProperty(key = "AppVeritasEVConfigurations")
    private String appVeritasEvConfigurations = null;

    @NFMProperty(key = "BrandingSplashColor")
    private String brandingSplashColor = null;

    /**
     * This setting is a string, not a boolean, despite the enforce prefix. isEqual compares it as
     * text and createGuestCompliance copies it.
     */
    @NFMProperty(key = "EnforceExternalBrowsers")
    private String enforceExternalBrowsers = null;

    /**
     * Any non-empty value sets FLAGS_ENFORCE_SPAM_FORWARDING_EMAIL in getFlags.
     */
    @NFMProperty(key = "AppSpamForwardingEmail")
    private String appSpamForwardingEmail = null;

    @NFMProperty(key = "EnforceDeletionOnSpamForwarding")
    private boolean enforceDeletionOnSpamForwarding = false;

    /**
     * The stored password is not copied into guests, so a guest starts without one.
     */
    @NFMProperty(key = "UserPassword")
    private String userPassword;

    @NFMProperty(key = "AppRecurrenceEventEdit")
    private int appRecurrenceEventEdit;

    /**
     * isEqual compares both certificate aliases, but neither is copied into guests.
     */
    @NFMProperty(key = "UserSigningCertificateAlias")
    private String userSigningCertificateAlias;

    @NFMProperty(key = "UserEncryptionCertificateAlias")
    private String userEncryptionCertificateAlias;

    /**
     * Neither user system-storage flag is compared by isEqual, printed by toString or copied into
     * guests.
     */
    @NFMProperty(key = "UserSyncSystemCalendarStorage")
    private boolean userSyncSystemCalendarStorage;

    @NFMProperty(key = "UserSyncSystemContactsStorage")
    private boolean userSyncSystemContactsStorage;

    /**
     * Accessed through isShowAttachmentsInList and setShowAttachmentsInList, whose names drop the
     * User prefix.
     */
    @NFMProperty(key = "UserShowAttachmentsInList")
    private boolean userShowAttachmentsInList = false;

    /**
     * Stored raw and translated by getUserEmailSyncRange. The default of 3 reads back as 3.
     */
    @NFMProperty(key = "UserEmailSyncRange")
    private int userEmailSyncRange = 3;

    /**
     * Stored raw and translated by getUserEmailDownloadSize, so this default of 4 reads back as 8.
     */
    @NFMProperty(key = "UserEmailDownloadSize")
    private int userEmailDownloadSize = 4;

    /**
     * Stored raw. getUserMessageFormat keeps only 0 and 2 and turns anything else into 1.
     */
    @NFMProperty(key = "UserMessageFormat")
    private int userMessageFormat = 2;

    /**
     * isEqual compares this address and createGuestCompliance copies it. Its getter is marked
     * Nullable and returns null while the address is unset.
     */
    @NFMProperty(key = "AppEnterpriseServerAddr")
    private String enterpriseServerAddr = null;

    /**
     * Kept as a string. getWorkspaceId parses it on each read and returns null when it is not a
     * valid int.
     */
    @NFMProperty(key = "workspace_id")
    public String workspaceId = null;

    /**
     * Kept as a string. getAppConfigId parses it on each read and returns null when it is not a
     * valid int.
     */
    @NFMProperty(key = "appconfig_id")
    public String appConfigId = null;

    /**
     * Raw text. getAppDocViewerServerConfigurations returns it as stored, and
     * getDocViewerServerConfigurations parses it.
     */
    @NFMProperty(key = "AppDocViewerServerConfigurations")
    private String appDocViewerServerConfigurations = null;

    /**
     * This field is public, so code can assign it without a setter. isEqual compares it, but it is
     * not copied into guests.
     */
    @NFMProperty(key = "AppProxyConfigurations")
    public String appProxyConfigurations = null;

    /**
     * Sets FLAGS_ALLOW_RUBUS_SERVICE in getFlags. Unlike appRubusPackageName it is not copied by
     * createGuestCompliance, so a guest always holds false.
     */
    @NFMProperty(key = "AllowRubusIntegration")
    public boolean allowRubusIntegration;

    @NFMProperty(key = "AppRubusPackage")
    public String appRubusPackageName = null;

    /**
     * This flag is separate from canAutoDiscover, which looks only at secondaryHosts and does not
     * read it.
     */
    @NFMProperty(key = "AppUseAutodiscover")
    public boolean appUseAutodiscover = false;

    @NFMProperty(key = "BrandingLogoForDark")
    public String brandingLogoForDark;

    /**
     * Guests do not receive this value, so they start at the SSL_TLS value.
     */
    @NFMProperty(key = "AppServiceTransmissionProtocol")
    public int appServiceTransmissionProtocol = AppServiceTransmissionProtocol.SSL_TLS.getValue();

    /**
     * getAppSMTPConfiguration returns only the parsed form. isEqual compares this raw text, and
     * guests do not receive it.
     */
    @NFMProperty(key = "AppSMTPConfiguration")
    public String appSMTPConfiguration;

    /**
     * The email service provider and the IMAP path prefix are public fields with no getter in this
     * class. Both are printed by toString and compared by isEqual, and neither is copied into
     * guests.
     */
    @NFMProperty(key = "AppEmailServiceProvider")
    public String appEmailServiceProvider;

    @NFMProperty(key = "AppIMAPPathPrefix")
    public String appImapPathPrefix;

    /**
     * isEqual compares this configuration and toString prints it, but it is not copied into
     * guests.
     */
    @NFMProperty(key = "AppDirectCloudConfigurations")
    public String appDirectCloudConfigurations;

    @NFMProperty(key = "AppLauncherAppShortcuts")
    public String appLauncherAppShortcuts;

    /**
     * The CardDAV and CalDAV configurations are neither printed by toString nor compared by
     * isEqual.
     */
    @NFMProperty(key = "AppCardDAVConfiguration")
    public String appCardDavConfiguration;

    @NFMProperty(key = "AppCalDAVConfiguration")
    public String appCalDavConfiguration;

    /**
     * Like appLauncherAppShortcuts, the pinned apps are copied into guests and compared by
     * isEqual.
     */
    @NFMProperty(key = "UserPinnedApps")
    public String userPinnedApps;

    @Override
    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    @Override
    public String getDeviceIdPrefix() {
        return deviceIdPrefix;
    }

    @Override
    public void setDeviceIdPrefix(String deviceIdPrefix) {
        this.deviceIdPrefix = deviceIdPrefix;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public String getSecondaryHost() {
        return secondaryHosts;
    }

    /**
     * Any string is accepted. Exactly "*" makes canAutoDiscover true, and together with
     * allowMultiAccount a non-empty value sets FLAGS_MULTI_ACCOUNT. isEqual does not compare this
     * field, so changing it alone leaves equals true.
     */
    public void setSecondaryHost(String host) {
        this.secondaryHosts = host;
    }

    @Override
    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    @Override
    public String getClientAlias() {
        return clientAlias;
    }

    public void setClientAlias(String clientAlias) {
        this.clientAlias = clientAlias;
    }

    @Override
    public String getBrandingBackground() {
        return brandingBackground;
    }

    public void setBrandingBackground(String brandingBackground) {
        this.brandingBackground = brandingBackground;
    }

    @Override
    public String getBrandingLogo() {
        return brandingLogo;
    }

    public String getBrandingLogoForDark() {
        return brandingLogoForDark;
    }

    public void setBrandingLogoForDark(String brandingLogoForDark) {
        this.brandingLogoForDark = brandingLogoForDark;
    }

    public void setBrandingLogo(String brandingLogo) {
        this.brandingLogo = brandingLogo;
    }

    @Override
    public String getBrandingName() {
        return brandingName;
    }

    public void setBrandingName(String brandingName) {
        this.brandingName = brandingName;
    }

    @Override
    public String getBrandingColor() {
        return brandingColor;
    }

    public void setBrandingColor(String brandingColor) {
        this.brandingColor = brandingColor;
    }

    @Override
    public boolean isAllowCalendarSync() {
        return allowCalendarSync;
    }

    public void setAllowCalendarSync(boolean allowCalendarSync) {
        this.allowCalendarSync = allowCalendarSync;
    }

    @Override
    public boolean isAllowContactsSync() {
        return allowContactsSync;
    }

    public void setAllowContactsSync(boolean allowContactsSync) {
        this.allowContactsSync = allowContactsSync;
    }

    @Override
    public boolean isAllowTasksSync() {
        return allowTasksSync;
    }

    public void setAllowTasksSync(boolean allowTasksSync) {
        this.allowTasksSync = allowTasksSync;
    }

    @Override
    public boolean isAllowNotesSync() {
        return allowNotesSync;
    }

    public void setAllowNotesSync(boolean allowNotesSync) {
        this.allowNotesSync = allowNotesSync;
    }

    @Override
    public boolean isAllowEmailSync() {
        return allowEmailSync;
    }

    public void setAllowEmailSync(boolean allowEmailSync) {
        this.allowEmailSync = allowEmailSync;
    }

    @Override
    public boolean isAllowSecondaryAccountCalendarSync() {
        return allowSecondaryAccountCalendarSync;
    }

    public void setAllowSecondaryAccountCalendarSync(boolean allowSecondaryAccountCalendarSync) {
        this.allowSecondaryAccountCalendarSync = allowSecondaryAccountCalendarSync;
    }

    @Override
    public boolean isAllowSecondaryAccountContactsSync() {
        return allowSecondaryAccountContactsSync;
    }

    public void setAllowSecondaryAccountContactsSync(boolean allowSecondaryAccountContactsSync) {
        this.allowSecondaryAccountContactsSync = allowSecondaryAccountContactsSync;
    }

    @Override
    public boolean isAllowSecondaryAccountTasksSync() {
        return allowSecondaryAccountTasksSync;
    }

    public void setAllowSecondaryAccountTasksSync(boolean allowSecondaryAccountTasksSync) {
        this.allowSecondaryAccountTasksSync = allowSecondaryAccountTasksSync;
    }

    @Override
    public boolean isAllowSecondaryAccountNotesSync() {
        return allowSecondaryAccountNotesSync;
    }

    public void setAllowSecondaryAccountNotesSync(boolean allowSecondaryAccountNotesSync) {
        this.allowSecondaryAccountNotesSync = allowSecondaryAccountNotesSync;
    }

    @Override
    public boolean isAllowSecondaryAccountEmailSync() {
        return allowSecondaryAccountEmailSync;
    }

    public void setAllowSecondaryAccountEmailSync(boolean allowSecondaryAccountEmailSync) {
        this.allowSecondaryAccountEmailSync = allowSecondaryAccountEmailSync;
    }

    @Override
    public boolean isAllowLogging() {
        return allowLogging;
    }

    public void setAllowLogging(boolean allowLogging) {
        this.allowLogging = allowLogging;
    }

    @Override
    public boolean isAllowPrint() {
        return allowPrint;
    }

    public void setAllowPrint(boolean allowPrint) {
        this.allowPrint = allowPrint;
    }

    @Override
    public boolean isAllowShareContents() {
        return allowShareContents;
    }

    public void setAllowShareContents(boolean allowShareContents) {
        this.allowShareContents = allowShareContents;
    }

    @Override
    public boolean isAllowShareAttachment() {
        return allowShareAttachment;
    }

    public void setAllowShareAttachment(boolean allowShareAttachment) {
        this.allowShareAttachment = allowShareAttachment;
    }

    @Override
    public boolean isAllowSaveAttachment() {
        return allowSaveAttachment;
    }

    public void setAllowSaveAttachment(boolean allowSaveAttachment) {
        this.allowSaveAttachment = allowSaveAttachment;
    }

    @Override
    public boolean isAllowGalShare() {
        return allowGalShare;
    }

    public void setAllowGalShare(boolean allowGalShare) {
        this.allowGalShare = allowGalShare;
    }

    @Override
    public boolean isAllowDeleteOwnAccount() {
        return allowDeleteOwnAccount;
    }

    public void setAllowDeleteOwnAccount(boolean allowDeleteOwnAccount) {
        this.allowDeleteOwnAccount = allowDeleteOwnAccount;
    }

    @Override
    public boolean isRequestParamTextPlain() {
        return requestParamTextPlain;
    }

    @Override
    public void setRequestParamTextPlain(boolean requestParamTextPlain) {
        this.requestParamTextPlain = requestParamTextPlain;
    }

    @Override
    public boolean isAllowNotificationPreview() {
        return allowNotificationPreview;
    }

    public void setAllowNotificationPreview(boolean allowNotificationPreview) {
        this.allowNotificationPreview = allowNotificationPreview;
    }

    @Override
    public boolean isIgnoreExchangePolicy() {
        return ignoreExchangePolicy;
    }

    public void setIgnoreExchangePolicy(boolean ignoreExchangePolicy) {
        this.ignoreExchangePolicy = ignoreExchangePolicy;
    }

    @Override
    public String getUserDomain() {
        return userDomain;
    }

    public void setUserDomain(String userDomain) {
        this.userDomain = userDomain;
    }

    @Override
    public boolean isAllowSyncSystemCalendarStorage() {
        return allowSyncSystemCalendarStorage;
    }

    public void setAllowSyncSystemCalendarStorage(boolean allowSyncSystemCalendarStorage) {
        this.allowSyncSystemCalendarStorage = allowSyncSystemCalendarStorage;
    }

    public void setAllowSyncSystemContactsStorage(boolean allowSyncSystemContactsStorage) {
        this.allowSyncSystemContactsStorage = allowSyncSystemContactsStorage;
    }

    @Override
    public String getUserDefaultCalendar() {
        return userDefaultCalendar;
    }

    public void setUserDefaultCalendar(String userDefaultCalendar) {
        this.userDefaultCalendar = userDefaultCalendar;
    }

    @Override
    public boolean isAllowChangePassword() {
        return allowChangePassword;
    }

    public void setAllowChangePassword(boolean allowChangePassword) {
        this.allowChangePassword = allowChangePassword;
    }

    @Override
    public String getUserSignature() {
        return userSignature;
    }

    public void setUserSignature(String userSignature) {
        this.userSignature = userSignature;
    }

    @Override
    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    @Override
    public boolean isAllowChangePolicy() {
        return allowChangePolicy;
    }

    public void setAllowChangePolicy(boolean allowChangePolicy) {
        this.allowChangePolicy = allowChangePolicy;
    }

    @Override
    public boolean isAllowMultiAccount() {
        return allowMultiAccount;
    }

    public void setAllowMultiAccount(boolean allowMultiAccount) {
        this.allowMultiAccount = allowMultiAccount;
    }

    @Override
    public boolean isAllowReplyOrForwardFromDifferentAccount() {
        return allowReplyOrForwardFromDifferentAccount;
    }

    /**
     * Passing true clears the 0x02 bit that a default instance otherwise reports from getFlags.
     */
    public void setAllowReplyOrForwardFromDifferentAccount(boolean allowReplyOrForwardFromDifferentAccount) {
        this.allowReplyOrForwardFromDifferentAccount = allowReplyOrForwardFromDifferentAccount;
    }

    @Override
    public boolean isAllowExportMessage() {
        return allowExportMessage;
    }

    public void setAllowExportMessage(boolean allowExportMessage) {
        this.allowExportMessage = allowExportMessage;
    }

    @Override
    public String getAppLoginCertificate() {
        return appLoginCertificate;
    }

    public void setAppLoginCertificate(String appLoginCertificate) {
        this.appLoginCertificate = appLoginCertificate;
    }

    @Override
    public String getAppLoginCertificatePassword() {
        return appLoginCertificatePassword;
    }

    public void setAppLoginCertificatePassword(String appLoginCertificatePassword) {
        this.appLoginCertificatePassword = appLoginCertificatePassword;
    }

    @Override
    public int getPasswordEnable() {
        return passwordEnable;
    }

    /**
     * Passing -1 makes isPasscodePolicy report no policy. The other seven password values keep
     * whatever they hold.
     */
    public void setPasswordEnable(int passwordEnable) {
        this.passwordEnable = passwordEnable;
    }

    @Override
    public int getPasswordComplexity() {
        return passwordComplexity;
    }

    public void setPasswordComplexity(int passwordComplexity) {
        this.passwordComplexity = passwordComplexity;
    }

    @Override
    public int getPasswordMinLength() {
        return passwordMinLength;
    }

    public void setPasswordMinLength(int passwordMinLength) {
        this.passwordMinLength = passwordMinLength;
    }

    @Override
    public int getPasswordExpirationDays() {
        return passwordExpirationDays;
    }

    public void setPasswordExpirationDays(int passwordExpirationDays) {
        this.passwordExpirationDays = passwordExpirationDays;
    }

    @Override
    public int getPasswordHistory() {
        return passwordHistory;
    }

    public void setPasswordHistory(int passwordHistory) {
        this.passwordHistory = passwordHistory;
    }

    @Override
    public int getPasswordMaxFailed() {
        return passwordMaxFailed;
    }

    public void setPasswordMaxFailed(int passwordMaxFailed) {
        this.passwordMaxFailed = passwordMaxFailed;
    }

    @Override
    public int getPasswordLockTime() {
        return passwordLockTime;
    }

    public void setPasswordLockTime(int passwordLockTime) {
        this.passwordLockTime = passwordLockTime;
    }

    @Override
    public int getPasswordComplexChar() {
        return passwordComplexChar;
    }

    public void setPasswordComplexChar(int passwordComplexChar) {
        this.passwordComplexChar = passwordComplexChar;
    }

    @Override
    public boolean isAllowOnlyOpenInApprovedApp() {
        return allowOnlyOpenInApprovedApp;
    }

    public void setAllowOnlyOpenInApprovedApp(boolean allowOnlyOpenInApprovedApp) {
        this.allowOnlyOpenInApprovedApp = allowOnlyOpenInApprovedApp;
    }

    @Override
    public boolean isAllowCopyPaste() {
        return allowCopyPaste;
    }

    public void setAllowCopyPaste(boolean allowCopyPaste) {
        this.allowCopyPaste = allowCopyPaste;
    }

    @Override
    public boolean isAllowCamera() {
        return allowCamera;
    }

    public void setAllowCamera(boolean allowCamera) {
        this.allowCamera = allowCamera;
    }

    @Override
    public boolean isAllowScreenshot() {
        return allowScreenshot;
    }

    public void setAllowScreenshot(boolean allowScreenshot) {
        this.allowScreenshot = allowScreenshot;
    }

    @Override
    public String getApprovedAppList() {
        return approvedAppList;
    }

    public void setApprovedAppList(String approvedAppList) {
        this.approvedAppList = approvedAppList;
    }

    @Override
    public int getContactsFieldsLevel() {
        return contactsFieldsLevel;
    }

    public void setContactsFieldsLevel(int contactsFieldsLevel) {
        this.contactsFieldsLevel = contactsFieldsLevel;
    }

    @Override
    public int getUserReportDiagnosticInfo() {
        return userReportDiagnosticInfo;
    }

    public void setUserReportDiagnosticInfo(int userReportDiagnosticInfo) {
        this.userReportDiagnosticInfo = userReportDiagnosticInfo;
    }

    /**
     * Legacy setting without an NFMProperty key. It still drives FLAGS_DONT_ALLOW_EWS_CONNECTIVITY
     * in getFlags and is copied into guest compliances.
     */
    @Override
    public boolean isAllowEWSConnectivity() {
        return allowEWSConnectivity;
    }

    @Override
    public void setAllowEWSConnectivity(boolean allowEwsConnectivity) {
        this.allowEWSConnectivity = allowEwsConnectivity;
    }

    @Override
    public boolean isPersonalMode() {
        return personalMode;
    }

    /**
     * Only the flag changes. Unlike personalInit, this setter leaves allowMultiAccount untouched.
     */
    public void setPersonalMode(boolean personalMode) {
        this.personalMode = personalMode;
    }

    @Override
    public String getUserNotesTemplate() {
        return userNotesTemplate;
    }

    public void setUserNotesTemplate(String userNotesTemplate) {
        this.userNotesTemplate = userNotesTemplate;
    }

    @Override
    public int getUserDownloadableAttachmentsMaxSize() {
        return userDownloadableAttachmentsMaxSize;
    }

    public void setUserDownloadableAttachmentsMaxSize(int userDownloadableAttachmentsMaxSize) {
        this.userDownloadableAttachmentsMaxSize = userDownloadableAttachmentsMaxSize;
    }

    @Override
    public boolean isUserBiometricUnlock() {
        return userBiometricUnlock;
    }

    public void setUserBiometricUnlock(boolean userBiometricUnlock) {
        this.userBiometricUnlock = userBiometricUnlock;
    }

    @Override
    public boolean isAllowBiometricUnlock() {
        return allowBiometricUnlock;
    }

    public void setAllowBiometricUnlock(boolean allowBiometricUnlock) {
        this.allowBiometricUnlock = allowBiometricUnlock;
    }

    @Override
    public boolean isAllowManageFolders() {
        return allowManageFolders;
    }

    public void setAllowManageFolders(boolean allowManageFolders) {
        this.allowManageFolders = allowManageFolders;
    }

    @Override
    public String getUserFavoriteFolders() {
        return userFavoriteFolders;
    }

    public void setUserFavoriteFolders(String userFavoriteFolders) {
        this.userFavoriteFolders = userFavoriteFolders;
    }

    @Override
    public String getAppDefaultCategories() {
        return appDefaultCategories;
    }

    public void setAppDefaultCategories(String appDefaultCategories) {
        this.appDefaultCategories = appDefaultCategories;
    }

    @Override
    public boolean isAllowManageCategories() {
        return allowManageCategories;
    }

    public void setAllowManageCategories(boolean allowManageCategories) {
        this.allowManageCategories = allowManageCategories;
    }

    @Override
    public String getEwsUrl() {
        return ewsUrl;
    }

    @Override
    public void setEwsUrl(String ewsUrl) {
        this.ewsUrl = ewsUrl;
    }

    @Override
    public int getAppPreemptivePushScheduling() {
        return appPreemptivePushScheduling;
    }

    public void setAppPreemptivePushScheduling(int appPreemptivePushScheduling) {
        this.appPreemptivePushScheduling = appPreemptivePushScheduling;
    }

    @Override
    public boolean isAppSelectiveAuthentication() {
        return appSelectiveAuthentication;
    }

    public void setAppSelectiveAuthentication(boolean appSelectiveAuthentication) {
        this.appSelectiveAuthentication = appSelectiveAuthentication;
    }

    @Override
    public int getAppSecureMailLoadRemoteImages() {
        return appSecureMailLoadRemoteImages;
    }

    public void setAppSecureMailLoadRemoteImages(int appSecureMailLoadRemoteImages) {
        this.appSecureMailLoadRemoteImages = appSecureMailLoadRemoteImages;
    }

    @Override
    public String getAppModernAuthenticationEnforcedServers() {
        return appModernAuthenticationEnforcedServers;
    }

    public void setAppModernAuthenticationEnforcedServers(String appModernAuthenticationEnforcedServers) {
        this.appModernAuthenticationEnforcedServers = appModernAuthenticationEnforcedServers;
    }

    @Override
    public String getBrandingSplashLogo() {
        return brandingSplashLogo;
    }

    public void setBrandingSplashLogo(String brandingSplashLogo) {
        this.brandingSplashLogo = brandingSplashLogo;
    }

    @Override
    public String getAppLDAPConfigurations() {
        return appLDAPConfigurations;
    }

    public void setAppLDAPConfigurations(String appLDAPConfigurations) {
        this.appLDAPConfigurations = appLDAPConfigurations;
    }

    @Override
    public boolean isAppDisableURLRedirection() {
        return appDisableURLRedirection;
    }

    public void setAppDisableURLRedirection(boolean appDisableURLRedirection) {
        this.appDisableURLRedirection = appDisableURLRedirection;
    }

    @Override
    public String getAppStrings() {
        return appStrings;
    }

    public void setAppStrings(String appStrings) {
        this.appStrings = appStrings;
    }

    @Override
    public String getAppSecondaryEmailDomains() {
        return appSecondaryEmailDomains;
    }

    public void setAppSecondaryEmailDomains(String appSecondaryEmailDomains) {
        this.appSecondaryEmailDomains = appSecondaryEmailDomains;
    }

    @Override
    public int getUserSyncWhenRoaming() {
        return userSyncWhenRoaming;
    }

    public void setUserSyncWhenRoaming(int userSyncWhenRoaming) {
        this.userSyncWhenRoaming = userSyncWhenRoaming;
    }

    @Override
    public boolean isEnforceSyncWhenRoaming() {
        return enforceSyncWhenRoaming;
    }

    public void setEnforceSyncWhenRoaming(boolean enforceSyncWhenRoaming) {
        this.enforceSyncWhenRoaming = enforceSyncWhenRoaming;
    }

    @Override
    public String getAppMinimumSecurityPatchVersion() {
        return appMinimumSecurityPatchVersion;
    }

    public void setAppMinimumSecurityPatchVersion(String appMinimumSecurityPatchVersion) {
        this.appMinimumSecurityPatchVersion = appMinimumSecurityPatchVersion;
    }

    @Override
    public boolean isAllowCorporateContactsSync() {
        return allowCorporateContactsSync;
    }

    public void setAllowCorporateContactsSync(boolean allowCorporateContactsSync) {
        this.allowCorporateContactsSync = allowCorporateContactsSync;
    }

    @Override
    public String getAppCorporateContactsLDAPConfigurations() {
        return appCorporateContactsLDAPConfigurations;
    }

    public void setAppCorporateContactsLDAPConfigurations(String appCorporateContactsLDAPConfigurations) {
        this.appCorporateContactsLDAPConfigurations = appCorporateContactsLDAPConfigurations;
    }

    @Override
    public boolean isEnforceEmailSync() {
        return enforceEmailSync;
    }

    public void setEnforceEmailSync(boolean enforceEmailSync) {
        this.enforceEmailSync = enforceEmailSync;
    }

    @Override
    public boolean isUserEmailSync() {
        return userEmailSync;
    }

    public void setUserEmailSync(boolean userEmailSync) {
        this.userEmailSync = userEmailSync;
    }

    @Override
    public String getAppCorporateContactsSyncFields() {
        return appCorporateContactsSyncFields;
    }

    public void setAppCorporateContactsSyncFields(String appCorporateContactsSyncFields) {
        this.appCorporateContactsSyncFields = appCorporateContactsSyncFields;
    }

    @Override
    public String getAppCorporateContactsCallerDisplay() {
        return appCorporateContactsCallerDisplay;
    }

    public void setAppCorporateContactsCallerDisplay(String appCorporateContactsCallerDisplay) {
        this.appCorporateContactsCallerDisplay = appCorporateContactsCallerDisplay;
    }

    @Override
    public boolean isAppUseLoginCertificateWithoutUserPassword() {
        return appUseLoginCertificateWithoutUserPassword;
    }

    public void setAppUseLoginCertificateWithoutUserPassword(boolean appUseLoginCertificateWithoutUserPassword) {
        this.appUseLoginCertificateWithoutUserPassword = appUseLoginCertificateWithoutUserPassword;
    }

    @Override
    public int getAppCorporateContactsRefreshInterval() {
        return appCorporateContactsRefreshInterval;
    }

    public void setAppCorporateContactsRefreshInterval(int appCorporateContactsRefreshInterval) {
        this.appCorporateContactsRefreshInterval = appCorporateContactsRefreshInterval;
    }

    @Override
    public int getUserLoadRemoteImages() {
        return userLoadRemoteImages;
    }

    public void setUserLoadRemoteImages(int userLoadRemoteImages) {
        this.userLoadRemoteImages = userLoadRemoteImages;
    }

    @Override
    public int getUserMailBodyAutoFit() {
        return userMailBodyAutoFit;
    }

    public void setUserMailBodyAutoFit(int userMailBodyAutoFit) {
        this.userMailBodyAutoFit = userMailBodyAutoFit;
    }

    @Override
    public boolean isUserOrganizeByThread() {
        return userOrganizeByThread;
    }

    public void setUserOrganizeByThread(boolean userOrganizeByThread) {
        this.userOrganizeByThread = userOrganizeByThread;
    }

    @Override
    public int getUserThreadingStyle() {
        return userThreadingStyle;
    }

    public void setUserThreadingStyle(int userThreadingStyle) {
        this.userThreadingStyle = userThreadingStyle;
    }

    @Override
    public boolean isAllowWidgetEmail() {
        return allowWidgetEmail;
    }

    public void setAllowWidgetEmail(boolean allowWidgetEmail) {
        this.allowWidgetEmail = allowWidgetEmail;
    }

    @Override
    public boolean isAllowWidgetCalendarAgenda() {
        return allowWidgetCalendarAgenda;
    }

    public void setAllowWidgetCalendarAgenda(boolean allowWidgetCalendarAgenda) {
        this.allowWidgetCalendarAgenda = allowWidgetCalendarAgenda;
    }

    @Override
    public boolean isAllowWidgetCalendarMonth() {
        return allowWidgetCalendarMonth;
    }

    public void setAllowWidgetCalendarMonth(boolean allowWidgetCalendarMonth) {
        this.allowWidgetCalendarMonth = allowWidgetCalendarMonth;
    }

    @Override
    public boolean isAllowWidgetTasks() {
        return allowWidgetTasks;
    }

    public void setAllowWidgetTasks(boolean allowWidgetTasks) {
        this.allowWidgetTasks = allowWidgetTasks;
    }

    @Override
    public boolean isAllowWidgetBadge() {
        return allowWidgetBadge;
    }

    public void setAllowWidgetBadge(boolean allowWidgetBadge) {
        this.allowWidgetBadge = allowWidgetBadge;
    }

    @Override
    public boolean isShowAttachmentsInList() {
        return userShowAttachmentsInList;
    }

    public void setShowAttachmentsInList(boolean hasAttachmentsInList) {
        this.userShowAttachmentsInList = hasAttachmentsInList;
    }

    /**
     * Returns a translated code, not the stored value. Any negative value collapses to -1. Stored
     * 0 becomes 6; 1, 2, 4 and 5 pass through unchanged; 3 and every unlisted non-negative value
     * become 3. The setter stores the raw value and isEqual compares the raw field, so instances
     * holding 3 and 9 read the same here but are not equal.
     */
    @Override
    public int getUserEmailSyncRange() {
        if (userEmailSyncRange >= 0) {
            switch (userEmailSyncRange) {
                // Stored 0 is the only value moved to a different code; it reads back as 6.
                case 0: return 6;
                case 1: return 1;
                case 2: return 2;
                case 4: return 4;
                case 5: return 5;
                // Covers the stored default of 3 as well as out-of-range values such as 9 or 100.
                default: return 3;
            }
        }
        // Reached for every negative value, not only -1.
        return -1;
    }

    /**
     * The raw value is stored. setUserEmailSyncRange(0) followed by getUserEmailSyncRange() gives
     * 6, and setUserEmailSyncRange(-7) gives -1.
     */
    @Override
    public void setUserEmailSyncRange(int range) {
        userEmailSyncRange = range;
    }

    /**
     * Translates the stored value on every read: 0 to 9, 2 to 6, 3 to 7, 4 to 8, and 1 or anything
     * unlisted to 5. The field default of 4 therefore reads back as 8, and a value passed to the
     * setter is not what this getter returns.
     */
    @Override
    public int getUserEmailDownloadSize() {
        // Stored 5 reads back as 5 through the default branch. Stored 6 and above, and stored 1,
        // all read 5.
        switch (userEmailDownloadSize) {
            case 0: return 9;
            case 2: return 6;
            case 3: return 7;
            case 4: return 8;
            // Stored 1, negatives and large values all land here, so an unknown input reads back
            // as 5 rather than failing.
            default: return 5;
        }
    }

    /**
     * Round trips do not hold: setUserEmailDownloadSize(8) reads back as 5 and
     * setUserEmailDownloadSize(3) as 7. isEqual does not compare this field, so instances holding
     * different sizes can be equal.
     */
    @Override
    public void setUserEmailDownloadSize(int size) {
        userEmailDownloadSize = size;
    }

    @Override
    public String getAppVeritasEvConfigurations() {
        return appVeritasEvConfigurations;
    }

    public void setAppVeritasEvConfigurations(String appVeritasEvConfigurations) {
        this.appVeritasEvConfigurations = appVeritasEvConfigurations;
    }

    @Override
    public String getBrandingSplashColor() {
        return brandingSplashColor;
    }

    public void setBrandingSplashColor(String brandingSplashColor) {
        this.brandingSplashColor = brandingSplashColor;
    }

    @Override
    public String getEnforceExternalBrowsers() {
        return enforceExternalBrowsers;
    }

    public void setEnforceExternalBrowsers(String enforceExternalBrowsers) {
        this.enforceExternalBrowsers = enforceExternalBrowsers;
    }

    @Override
    public String getAppSpamForwardingEmail() {
        return appSpamForwardingEmail;
    }

    @Override
    public void setAppSpamForwardingEmail(String appSpamForwardingEmail) {
        this.appSpamForwardingEmail = appSpamForwardingEmail;
    }

    @Override
    public boolean isEnforceDeletionOnSpamForwarding() {
        return enforceDeletionOnSpamForwarding;
    }

    @Override
    public void setEnforceDeletionOnSpamForwarding(boolean enforceDeletionOnSpamForwarding) {
        this.enforceDeletionOnSpamForwarding = enforceDeletionOnSpamForwarding;
    }

    @Override
    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    @Override
    public int getAppRecurrenceEventEdit() {
        return appRecurrenceEventEdit;
    }

    public void setAppRecurrenceEventEdit(int appRecurrenceEventEdit) {
        this.appRecurrenceEventEdit = appRecurrenceEventEdit;
    }

    @Override
    public String getUserSigningCertificateAlias() {
        return userSigningCertificateAlias;
    }

    public void setUserSigningCertificateAlias(String userSigningCertificateAlias) {
        this.userSigningCertificateAlias = userSigningCertificateAlias;
    }

    @Override
    public String getUserEncryptionCertificateAlias() {
        return userEncryptionCertificateAlias;
    }

    public void setUserEncryptionCertificateAlias(String userEncryptionCertificateAlias) {
        this.userEncryptionCertificateAlias = userEncryptionCertificateAlias;
    }

    /**
     * The annotation cannot make a primitive nullable. The getter always returns an int, which is
     * -1 when no port was assigned.
     */
    @Nullable
    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public boolean isUseSSL() {
        return useSSL;
    }

    @Override
    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    @Override
    public boolean isUseTrustSSL() {
        return useTrustSSL;
    }

    @Override
    public void setUseTrustSSL(boolean useTrustSSL) {
        this.useTrustSSL = useTrustSSL;
    }

    @Override
    public boolean isUserSyncSystemCalendarStorage() {
        return userSyncSystemCalendarStorage;
    }

    public void setUserSyncSystemCalendarStorage(boolean userSyncSystemCalendarStorage) {
        this.userSyncSystemCalendarStorage = userSyncSystemCalendarStorage;
    }

    @Override
    public boolean isUserSyncSystemContactsStorage() {
        return userSyncSystemContactsStorage;
    }

    public void setUserSyncSystemContactsStorage(boolean userSyncSystemContactsStorage) {
        this.userSyncSystemContactsStorage = userSyncSystemContactsStorage;
    }

    /**
     * Only 0 and 2 pass through a read; any other stored value, negatives included, reads back as
     * 1. The field default of 2 reads back unchanged, and the setter stores whatever it is given.
     */
    @Override
    public int getUserMessageFormat() {
        // Only 0 and 2 have cases. Every other value leaves the switch and reaches the return of
        // 1.
        switch (userMessageFormat) {
            case 0:
                return 0;
            case 2:
                return 2;
        }
        return 1;
    }

    /**
     * setUserMessageFormat(3) reads back as 1. isEqual does not compare this field, so instances
     * holding 0 and 2 are still equal.
     */
    @Override
    public void setUserMessageFormat(int format) {
        userMessageFormat = format;
    }

    @Nullable
    @Override
    public String getEnterpriseServerAddr() {
        return enterpriseServerAddr;
    }

    public void setEnterpriseServerAddr(String enterpriseServerAddr) {
        this.enterpriseServerAddr = enterpriseServerAddr;
    }

    /**
     * Returns null for a null, empty or non-numeric id, and for one outside int range, since
     * Integer.parseInt then throws NumberFormatException. For example, "12" gives 12, while "12a"
     * and "3000000000" give null.
     */
    @Nullable
    @Override
    public Integer getWorkspaceId() {
        // TextUtils.isEmpty treats null and the empty string alike, so both return null without
        // attempting a parse.
        if (TextUtils.isEmpty(workspaceId)) {
            return null;
        }

        try {
            // parseInt accepts a leading sign, so "-5" gives -5 and "+7" gives 7. Surrounding
            // spaces make " 12" fail, and that input returns null.
            return Integer.parseInt(workspaceId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same parsing rules as getWorkspaceId: the result is null unless the whole string is a valid
     * int.
     */
    @Nullable
    @Override
    public Integer getAppConfigId() {
        if (TextUtils.isEmpty(appConfigId)) {
            return null;
        }

        try {
            return Integer.parseInt(appConfigId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True only when the configured secondary hosts are exactly ALL_SECONDARY_HOST, "*". Any other
     * value, or none, returns false.
     */
    @Override
    public boolean canAutoDiscover(String emailAddress) {
        // The email address passed in has no effect on the result. " *" with a space, or a list
        // that contains "*" among other hosts, still gives false.
        return ALL_SECONDARY_HOST.equals(secondaryHosts);
    }

    @Override
    public String getAppDocViewerServerConfigurations() {
        return appDocViewerServerConfigurations;
    }

    public void setAppDocViewerServerConfigurations(String appDocViewerServerConfigurations) {
        this.appDocViewerServerConfigurations = appDocViewerServerConfigurations;
    }

    /**
     * The value is stored without validation. getWorkspaceId parses on read, so an invalid string
     * is accepted here and later reads as null.
     */
    public void setWorkspaceId(String workspaceId) {
        this.workspaceId = workspaceId;
    }

    public void setAppConfigId(String appConfigId) {
        this.appConfigId = appConfigId;
    }

    /**
     * Parsed from the stored string on every call; the result is not cached here.
     */
    @Override
    @Nullable
    public AppDocViewerServerConfigurations getDocViewerServerConfigurations() {
        // The Nullable annotation marks the parsed result as possibly null, so callers have to
        // check it before use.
        return AppDocViewerServerConfigurations.from(appDocViewerServerConfigurations);
    }

    @Override
    public boolean isAllowRubusIntegration() {
        return allowRubusIntegration;
    }

    @Override
    public String getAppRubusPackageName() {
        return appRubusPackageName;
    }


    /**
     * Mutates and returns this instance rather than a copy. Calling it on DEFAULT would change the
     * shared default.
     */
    public NxCompliance personalInit() {
        // Both flags are set before this is returned, which lets a new instance be created and
        // configured in one expression, as PERSONAL_DEFAULT is.
        allowMultiAccount = true;
        personalMode = true;
        return this;
    }

    /**
     * Builds a new instance for a guest account. Sync permissions come from this instance's
     * secondary-account flags, and the listed policy and display fields are copied as they are.
     * Strings are copied by reference, which is enough because strings are immutable. Every field
     * not assigned here keeps its initializer value in the guest. For example, host is null, port
     * is -1, personalMode and ignoreExchangePolicy are false, and all secondary-account sync flags
     * are true.
     */
    public NxCompliance createGuestCompliance() {
        final NxCompliance guestCompliance = new NxCompliance();
        // Guest sync permissions come from the secondary account settings
        guestCompliance.allowEmailSync = allowSecondaryAccountEmailSync;
        // Example: with allowSecondaryAccountCalendarSync false, the guest's allowCalendarSync is
        // false. guest.isSyncRestriction(2) is then true, while the guest's own secondary calendar
        // flag is still true.
        guestCompliance.allowCalendarSync = allowSecondaryAccountCalendarSync;
        guestCompliance.allowContactsSync = allowSecondaryAccountContactsSync;
        guestCompliance.allowTasksSync = allowSecondaryAccountTasksSync;
        guestCompliance.allowNotesSync = allowSecondaryAccountNotesSync;

        // The whole passcode policy is copied, including passwordEnable, so isPasscodePolicy gives
        // the same answer for the guest as for this instance.
        guestCompliance.passwordEnable = passwordEnable;
        guestCompliance.passwordComplexity = passwordComplexity;
        guestCompliance.passwordMinLength = passwordMinLength;
        guestCompliance.passwordExpirationDays = passwordExpirationDays;
        guestCompliance.passwordHistory = passwordHistory;
        guestCompliance.passwordMaxFailed = passwordMaxFailed;
        guestCompliance.passwordLockTime = passwordLockTime;
        guestCompliance.passwordComplexChar = passwordComplexChar;

        // The legacy EWS flag is copied as well, so the guest's getFlags carries the same
        // FLAGS_DONT_ALLOW_EWS_CONNECTIVITY bit.
        guestCompliance.allowEWSConnectivity = allowEWSConnectivity;
        // From here the content-handling permissions are copied one to one, so the guest keeps
        // this account's export, print, share, save and GAL restrictions.
        guestCompliance.allowExportMessage = allowExportMessage;
        guestCompliance.allowPrint = allowPrint;
        guestCompliance.allowShareContents = allowShareContents;
        guestCompliance.allowShareAttachment = allowShareAttachment;
        guestCompliance.allowSaveAttachment = allowSaveAttachment;
        guestCompliance.allowGalShare = allowGalShare;
        guestCompliance.allowNotificationPreview = allowNotificationPreview;
        guestCompliance.allowSyncSystemCalendarStorage = allowSyncSystemCalendarStorage;
        guestCompliance.allowSyncSystemContactsStorage = allowSyncSystemContactsStorage;
        // Copying this flag keeps the guest's
        // FLAGS_DONT_ALLOW_REPLY_FORWARD_FROM_DIFFERENT_ACCOUNT bit in line with this instance.
        guestCompliance.allowReplyOrForwardFromDifferentAccount = allowReplyOrForwardFromDifferentAccount;

        guestCompliance.contactsFieldsLevel = contactsFieldsLevel;
        guestCompliance.userDownloadableAttachmentsMaxSize = userDownloadableAttachmentsMaxSize;

        guestCompliance.allowManageFolders = allowManageFolders;
        guestCompliance.userFavoriteFolders = userFavoriteFolders;
        guestCompliance.allowManageCategories = allowManageCategories;
        guestCompliance.appDefaultCategories = appDefaultCategories;

        guestCompliance.appDisableURLRedirection = appDisableURLRedirection;
        // Copying userEmailSync here and enforceEmailSync below keeps getDefaultUserSetting(1) and
        // canEnforceSyncSetting(1) the same for the guest.
        guestCompliance.userEmailSync = userEmailSync;
        guestCompliance.userLoadRemoteImages = userLoadRemoteImages;
        guestCompliance.userMailBodyAutoFit = userMailBodyAutoFit;

        guestCompliance.enforceEmailSync = enforceEmailSync;
        guestCompliance.requestParamTextPlain = requestParamTextPlain;

        // The corporate-contacts strings are shared by reference. The sync flag and refresh
        // interval below are copied alongside them.
        guestCompliance.appCorporateContactsCallerDisplay = appCorporateContactsCallerDisplay;
        guestCompliance.appCorporateContactsSyncFields = appCorporateContactsSyncFields;
        guestCompliance.appCorporateContactsLDAPConfigurations = appCorporateContactsLDAPConfigurations;

        guestCompliance.allowCorporateContactsSync = allowCorporateContactsSync;
        guestCompliance.appUseLoginCertificateWithoutUserPassword = appUseLoginCertificateWithoutUserPassword;
        guestCompliance.appCorporateContactsRefreshInterval = appCorporateContactsRefreshInterval;

        guestCompliance.userOrganizeByThread = userOrganizeByThread;
        guestCompliance.userThreadingStyle = userThreadingStyle;
        guestCompliance.allowWidgetEmail = allowWidgetEmail;
        guestCompliance.allowWidgetCalendarAgenda = allowWidgetCalendarAgenda;
        guestCompliance.allowWidgetCalendarMonth = allowWidgetCalendarMonth;
        guestCompliance.allowWidgetTasks = allowWidgetTasks;
        guestCompliance.allowWidgetBadge = allowWidgetBadge;
        guestCompliance.enforceExternalBrowsers = enforceExternalBrowsers;

        // A non-empty spam address carried over also sets FLAGS_ENFORCE_SPAM_FORWARDING_EMAIL in
        // the guest's mask.
        guestCompliance.appSpamForwardingEmail = appSpamForwardingEmail;
        guestCompliance.appRecurrenceEventEdit = appRecurrenceEventEdit;
        guestCompliance.enforceDeletionOnSpamForwarding = enforceDeletionOnSpamForwarding;

        guestCompliance.userShowAttachmentsInList = userShowAttachmentsInList;
        guestCompliance.enterpriseServerAddr = enterpriseServerAddr;

        // The ids are copied as strings, so getWorkspaceId and getAppConfigId parse to the same
        // results for the guest.
        guestCompliance.workspaceId = workspaceId;
        guestCompliance.appConfigId = appConfigId;
        guestCompliance.appUseAutodiscover = appUseAutodiscover;

        // The dark logo is the only branding value assigned. brandingLogo, brandingSplashLogo,
        // brandingName, brandingColor, brandingBackground and brandingSplashColor stay null in the
        // guest.
        guestCompliance.brandingLogoForDark = brandingLogoForDark;

        guestCompliance.appRubusPackageName = appRubusPackageName;

        guestCompliance.appDocViewerServerConfigurations = appDocViewerServerConfigurations;

        // secondaryHosts is copied together with allowMultiAccount because FLAGS_MULTI_ACCOUNT
        // needs both. Copying only one would drop the bit for the guest.
        guestCompliance.allowMultiAccount = allowMultiAccount;
        guestCompliance.secondaryHosts = secondaryHosts;

        guestCompliance.appLauncherAppShortcuts = appLauncherAppShortcuts;
        guestCompliance.userPinnedApps = userPinnedApps;
        // Fields left at their initializers include userEmailSyncRange (reads 3),
        // userEmailDownloadSize (reads 8), userMessageFormat (reads 2) and
        // appSecureMailLoadRemoteImages (the DoNotLoad value).
        return guestCompliance;
    }

    /**
     * Equality ignores identity and branding, because isCheckAll is false, and covers only the
     * fields listed in isEqual. A null or non-NxCompliance argument returns false. A mismatch
     * writes an info log entry as a side effect of the comparison.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false before reaching isEqual,
        // whose argument must not be null.
        if (!(obj instanceof NxCompliance)) {
            return false;
        }
        // isEqual logs on every mismatch, so each unequal comparison writes a log line. That
        // includes comparisons made by hash-based collections.
        return isEqual((NxCompliance) obj, false);
    }

    /**
     * Hashes only the five primary sync permissions, which equals always compares, so equal
     * instances hash alike.
     */
    @Override
    public int hashCode() {
        // Example: two instances that differ only in allowPrint are unequal but share a hash,
        // which the equals contract allows.
        return Objects.hash(allowEmailSync, allowCalendarSync, allowContactsSync, allowTasksSync, allowNotesSync);
    }

    /**
     * Compares only the five primary sync permissions. The secondary-account sync flags and every
     * other field are ignored, so two instances can match here while equals reports them
     * different.
     */
    public boolean equalsSyncAllowSet(Object obj) {
        // Like equals, this returns false for null or a foreign object. Unlike isEqual, it writes
        // nothing to the log.
        if (!(obj instanceof NxCompliance)) {
            return false;
        }

        return this.allowCalendarSync == ((NxCompliance) obj).allowCalendarSync
                && this.allowContactsSync == ((NxCompliance) obj).allowContactsSync
                && this.allowTasksSync == ((NxCompliance) obj).allowTasksSync
                && this.allowNotesSync == ((NxCompliance) obj).allowNotesSync
                && this.allowEmailSync == ((NxCompliance) obj).allowEmailSync;
    }

    // Folder kinds: 1 mail, 2 calendar, 3 contacts, 4 tasks, 5 notes
    @Override
    public boolean getDefaultUserSetting(int type) {
        // Only mail has a stored user default. Calendar, contacts, tasks, notes and unknown types
        // all default to true.
        switch (type) {
            case 1:
                return userEmailSync;
        }

        return true;
    }

    /**
     * Only mail, type 1, can be enforced. Every other type, known or unknown, returns false.
     */
    public boolean canEnforceSyncSetting(int type) {
        switch (type) {
            case 1:
                // With enforceEmailSync at its false initializer, even type 1 returns false.
                return enforceEmailSync;
        }

        return false;
    }

    /**
     * Returns true when sync for the type is disallowed. Types outside 1 to 5 keep allow at true
     * and so report no restriction.
     */
    public boolean isSyncRestriction(final int type) {
        boolean allow = true;

        switch (type) {
            case 1:
                allow = allowEmailSync;
                break;
            case 2:
                allow = allowCalendarSync;
                break;
            case 3:
                allow = allowContactsSync;
                break;
            case 4:
                allow = allowTasksSync;
                break;
            case 5:
                allow = allowNotesSync;
                break;
        }

        // Example: allowCalendarSync false with type 2 sets allow to false, so this returns true.
        // Type 1 on a default instance returns false.
        return !allow;
    }

    /**
     * Any value other than -1 counts as a policy being present, including 0.
     */
    public boolean isPasscodePolicy() {
        return passwordEnable != -1;
    }

    @Override
    public boolean isAllowSyncSystemContactsStorage() {
        return allowSyncSystemContactsStorage;
    }

    /**
     * A null compliance gives a default-constructed option. Otherwise the arguments follow folder
     * types 1 to 5 in order (mail, calendar, contacts, tasks, notes), each negated from
     * isSyncRestriction. Reordering them would swap permissions between folder kinds.
     */
    public static AllowSyncOption getAllowSyncOption(NxCompliance compliance) {
        // The no-argument AllowSyncOption is returned for null. Its values are defined by that
        // class, not here.
        if (compliance == null) {
            return new AllowSyncOption();
        }

        return new AllowSyncOption(
                !compliance.isSyncRestriction(1),
                !compliance.isSyncRestriction(2),
                !compliance.isSyncRestriction(3),
                !compliance.isSyncRestriction(4),
                !compliance.isSyncRestriction(5)
        );
    }

    /**
     * Field-by-field comparison; equals calls it with isCheckAll false. The display name, device
     * id prefix, device id and branding fields count only when isCheckAll is true. The argument
     * must not be null, because its fields are read without a check. A field missing from the
     * chain below never counts as a change, so a new setting has to be added here before a change
     * to it is detected.
     */
    public boolean isEqual(NxCompliance compliance, boolean isCheckAll) {
        // The flag starts true, so with isCheckAll false the identity and branding block is
        // skipped and cannot cause a mismatch.
        boolean noneAllowComplianceResult = true;
        if (isCheckAll) {
            // This value heads the chain below, so a mismatch in any of these seven strings makes
            // the whole comparison false.
            noneAllowComplianceResult
                    = Strings.equalString(userDisplayName, compliance.userDisplayName)
                    && Strings.equalString(deviceIdPrefix, compliance.deviceIdPrefix)
                    && Strings.equalString(deviceId, compliance.deviceId)
                    && Strings.equalString(brandingLogo, compliance.brandingLogo)
                    && Strings.equalString(brandingSplashLogo, compliance.brandingSplashLogo)
                    && Strings.equalString(brandingName, compliance.brandingName)
                    && Strings.equalString(brandingColor, compliance.brandingColor)
            ;
        }

        // Logged on its own so that a change limited to identity or branding can be told apart in
        // the log from a policy change.
        if (!noneAllowComplianceResult) {
            LogTimber.i("noneAllowComplianceResult - changed");
        }

        // The && chain stops at the first difference, so later fields are not read once one
        // differs. allowEWSConnectivity, personalMode, host, port, secondaryHosts,
        // userEmailDownloadSize and userMessageFormat are among the fields left out, so a
        // difference in any of them alone yields true.
        boolean result = noneAllowComplianceResult
                && allowEmailSync == compliance.allowEmailSync
                && allowCalendarSync == compliance.allowCalendarSync
                && allowContactsSync == compliance.allowContactsSync
                && allowTasksSync == compliance.allowTasksSync
                && allowNotesSync == compliance.allowNotesSync

                && allowSecondaryAccountEmailSync == compliance.allowSecondaryAccountEmailSync
                && allowSecondaryAccountCalendarSync == compliance.allowSecondaryAccountCalendarSync
                && allowSecondaryAccountContactsSync == compliance.allowSecondaryAccountContactsSync
                && allowSecondaryAccountTasksSync == compliance.allowSecondaryAccountTasksSync
                && allowSecondaryAccountNotesSync == compliance.allowSecondaryAccountNotesSync

                && allowLogging == compliance.allowLogging
                && allowPrint == compliance.allowPrint
                && allowShareContents == compliance.allowShareContents
                && allowShareAttachment == compliance.allowShareAttachment
                && allowSaveAttachment == compliance.allowSaveAttachment
                && allowGalShare == compliance.allowGalShare
                && allowDeleteOwnAccount == compliance.allowDeleteOwnAccount
                && requestParamTextPlain == compliance.requestParamTextPlain
                && allowNotificationPreview == compliance.allowNotificationPreview
                && ignoreExchangePolicy == compliance.ignoreExchangePolicy
                && allowChangePolicy == compliance.allowChangePolicy
                && Strings.equalString(appLoginCertificate, compliance.appLoginCertificate)
                && Strings.equalString(appLoginCertificatePassword, compliance.appLoginCertificatePassword)

                && allowChangePassword == compliance.allowChangePassword
                && allowMultiAccount == compliance.allowMultiAccount
                && allowReplyOrForwardFromDifferentAccount == compliance.allowReplyOrForwardFromDifferentAccount

                && allowSyncSystemCalendarStorage == compliance.allowSyncSystemCalendarStorage
                && allowSyncSystemContactsStorage == compliance.allowSyncSystemContactsStorage
                && allowExportMessage == compliance.allowExportMessage
                && appServiceTransmissionProtocol == compliance.appServiceTransmissionProtocol

                && passwordEnable == compliance.passwordEnable
                && passwordComplexity == compliance.passwordComplexity
                && passwordMinLength == compliance.passwordMinLength
                && passwordExpirationDays == compliance.passwordExpirationDays
                && passwordHistory == compliance.passwordHistory
                && passwordMaxFailed == compliance.passwordMaxFailed
                && passwordLockTime == compliance.passwordLockTime
                && passwordComplexChar == compliance.passwordComplexChar

                && allowOnlyOpenInApprovedApp == compliance.allowOnlyOpenInApprovedApp
                && allowCopyPaste == compliance.allowCopyPaste
                && allowScreenshot == compliance.allowScreenshot
                && Strings.equalString(approvedAppList, compliance.approvedAppList)

                && contactsFieldsLevel == compliance.contactsFieldsLevel
                && allowCamera == compliance.allowCamera
                && userDownloadableAttachmentsMaxSize == compliance.userDownloadableAttachmentsMaxSize
                && userBiometricUnlock == compliance.userBiometricUnlock
                && allowBiometricUnlock == compliance.allowBiometricUnlock
                && allowManageFolders == compliance.allowManageFolders
                && allowManageCategories == compliance.allowManageCategories

                && appPreemptivePushScheduling == compliance.appPreemptivePushScheduling
                && appSelectiveAuthentication == compliance.appSelectiveAuthentication
                && appSecureMailLoadRemoteImages == compliance.appSecureMailLoadRemoteImages
                && appDisableURLRedirection == compliance.appDisableURLRedirection
                && userSyncWhenRoaming == compliance.userSyncWhenRoaming
                && enforceSyncWhenRoaming == compliance.enforceSyncWhenRoaming
                && allowCorporateContactsSync == compliance.allowCorporateContactsSync

                && allowRubusIntegration == compliance.allowRubusIntegration
                && enforceEmailSync == compliance.enforceEmailSync
                && userEmailSync == compliance.userEmailSync
                && appUseLoginCertificateWithoutUserPassword == compliance.appUseLoginCertificateWithoutUserPassword
                && appCorporateContactsRefreshInterval == compliance.appCorporateContactsRefreshInterval

                && userOrganizeByThread == compliance.userOrganizeByThread
                && userThreadingStyle == compliance.userThreadingStyle

                && userLoadRemoteImages == compliance.userLoadRemoteImages
                && userMailBodyAutoFit == compliance.userMailBodyAutoFit

                && allowWidgetEmail == compliance.allowWidgetEmail
                && allowWidgetCalendarAgenda == compliance.allowWidgetCalendarAgenda
                && allowWidgetCalendarMonth == compliance.allowWidgetCalendarMonth
                && allowWidgetTasks == compliance.allowWidgetTasks
                && allowWidgetBadge == compliance.allowWidgetBadge
                && enforceDeletionOnSpamForwarding == compliance.enforceDeletionOnSpamForwarding
                && appRecurrenceEventEdit == compliance.appRecurrenceEventEdit
                && userShowAttachmentsInList == compliance.userShowAttachmentsInList

                && userEmailSyncRange == compliance.userEmailSyncRange
                && appUseAutodiscover == compliance.appUseAutodiscover
                && Strings.equalString(userPinnedApps, compliance.userPinnedApps)
                && Strings.equalString(appEmailServiceProvider, compliance.appEmailServiceProvider)
                && Strings.equalString(appImapPathPrefix, compliance.appImapPathPrefix)
                && Strings.equalString(appSMTPConfiguration, compliance.appSMTPConfiguration)
                && Strings.equalString(appRubusPackageName, compliance.appRubusPackageName)
                && Strings.equalString(brandingLogoForDark, compliance.brandingLogoForDark)
                && Strings.equalString(appProxyConfigurations, compliance.appProxyConfigurations)

                && Strings.equalString(appDocViewerServerConfigurations, compliance.appDocViewerServerConfigurations)

                && Strings.equalString(enterpriseServerAddr, compliance.enterpriseServerAddr)

                && Strings.equalString(workspaceId, compliance.workspaceId)
                && Strings.equalString(appConfigId, compliance.appConfigId)

                && Strings.equalString(userSigningCertificateAlias, compliance.userSigningCertificateAlias)
                && Strings.equalString(userEncryptionCertificateAlias, compliance.userEncryptionCertificateAlias)
                && Strings.equalString(userPassword, compliance.userPassword)
                && Strings.equalString(appSpamForwardingEmail, compliance.appSpamForwardingEmail)


                && Strings.equalString(brandingSplashColor, compliance.brandingSplashColor)
                && Strings.equalString(appVeritasEvConfigurations, compliance.appVeritasEvConfigurations)
                && Strings.equalString(enforceExternalBrowsers, compliance.enforceExternalBrowsers)
                && Strings.equalString(appCorporateContactsSyncFields, compliance.appCorporateContactsSyncFields)
                && Strings.equalString(appCorporateContactsCallerDisplay, compliance.appCorporateContactsCallerDisplay)
                && Strings.equalString(appCorporateContactsLDAPConfigurations, compliance.appCorporateContactsLDAPConfigurations)
                && Strings.equalString(appModernAuthenticationEnforcedServers, compliance.appModernAuthenticationEnforcedServers)

                && Strings.equalString(appDefaultCategories, compliance.appDefaultCategories)
                && Strings.equalString(userFavoriteFolders, compliance.userFavoriteFolders)
                && Strings.equalString(ewsUrl, compliance.ewsUrl)
                && Strings.equalString(appLDAPConfigurations, compliance.appLDAPConfigurations)
                && Strings.equalString(appStrings, compliance.appStrings)
                && Strings.equalString(appSecondaryEmailDomains, compliance.appSecondaryEmailDomains)
                && Strings.equalString(userDefaultCalendar, compliance.userDefaultCalendar)
                && Strings.equalString(appLauncherAppShortcuts, compliance.appLauncherAppShortcuts)
                && Strings.equalString(appDirectCloudConfigurations, compliance.appDirectCloudConfigurations)
        ;

        // Both instances are written out through toString, so the log shows exactly the fields
        // toString appends, whether or not isEqual compares them.
        if (!result) {
            // The two %s placeholders receive both instances, formatted through toString. This
            // runs for every false result, including those that reach here from equals.
            LogTimber.i("changed [diff] old : %s, new : %s", this, compliance);
        }
        return result;
    }

    /**
     * Returns false whenever the enforced-server list is null or empty, for every protocol. That
     * includes protocols 0 and 1, so the emptiness check has to stay ahead of the protocol check.
     */
    public boolean isModernAuthenticationEnforcedServer(int protocol, String intentHost) {
        if (TextUtils.isEmpty(getAppModernAuthenticationEnforcedServers())) {
            return false;
        }

        // Protocol types 0 and 1 are always enforced
        if (protocol == 1 || protocol == 0) {
            // Example: protocol 0 with the list "a.com" returns true even for host "b.com". The
            // host is examined only for other protocols.
            return true;
        }

        if (!TextUtils.isEmpty(intentHost)) {
            intentHost = intentHost.replace("https://", "");
            intentHost = intentHost.replace("http://", "");
        }

        // A null host becomes the empty string so the comparison below cannot throw. It then
        // matches only an empty list item, which a value such as "a.com,,b.com" contains.
        intentHost = (intentHost != null) ? intentHost : "";

        // Items are split on commas without trimming and without dropping empty items. For
        // example, "a.com, b.com" yields " b.com" with its leading space, which never matches
        // "b.com".
        List<String> items = Splitter.on(",").splitToList(getAppModernAuthenticationEnforcedServers());
        for (String i : items) {
            // Matching ignores case but otherwise needs the whole item to be equal. There is no
            // wildcard, prefix or suffix matching.
            if (intentHost.equalsIgnoreCase(i)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null, not an empty list, unless the argument names at least two hosts. "a;b" gives
     * [a, b], while "a", "a;" and null all give null.
     */
    public List<String> getApprovedHosts(String intentHost) {
        // The list returned is the ArrayList that getHostList built, so callers receive a mutable
        // list they are free to change.
        ArrayList<String> items = getHostList(intentHost);
        // A single host also yields null, so the caller sees the same result for one host as for
        // none.
        if (!hasMultipleValues(items)) {
            return null;
        }

        return items;
    }

    /**
     * Splits on semicolons and drops empty items, so "a;;b;" yields [a, b]. Items are not trimmed,
     * so "a; b" yields " b" with its leading space. Never returns null; a null or empty argument
     * yields a new, empty, mutable list.
     */
    public static ArrayList<String> getHostList(String hosts) {
        // The list starts empty so that a null or empty argument returns a list rather than null.
        ArrayList<String> items = Lists.newArrayList();

        if (!TextUtils.isEmpty(hosts)) {
            // Splitter.split yields a lazy iterable. Lists.newArrayList copies it into a fresh
            // ArrayList, which replaces the empty one created above.
            items = Lists.newArrayList(Splitter.on(';')
                    .omitEmptyStrings()
                    .split(hosts));
        }

        return items;
    }

    /**
     * True only for a non-null list holding two or more items. A null, empty or one-item list
     * gives false.
     */
    public static boolean hasMultipleValues(List<String> list) {
        if (list == null) {
            return false;
        }

        if (list.size() <= 1) {
            return false;
        }

        return true;
    }

    /**
     * Converted from the stored int on each call. isEqual compares the int field, not this enum.
     */
    @Override
    public AppServiceTransmissionProtocol getAppServiceTransmissionProtocol() {
        return AppServiceTransmissionProtocol.of(appServiceTransmissionProtocol);
    }

    /**
     * Parsed from the stored string on each call; the result is not cached here.
     */
    @Override
    public AppSMTPConfiguration getAppSMTPConfiguration() {
        return AppSMTPConfiguration.ofOrNull(this.appSMTPConfiguration);
    }

    /**
     * Builds the absolute path of the compliance file in the app's private files directory from
     * the key plus the suffix; key "abc" becomes ".../files/abc.new.compliance.dat".
     * Context.getFileStreamPath throws IllegalArgumentException for a name containing a path
     * separator, so the key must not contain "/".
     */
    public static String buildComplianceFilename(final Context context, final String key) {
        // No separator is inserted, so key "abc" becomes the name "abc.new.compliance.dat" before
        // it is resolved.
        String filename = key + FILE_SUFFIX;
        // getFileStreamPath resolves the name inside the app's files directory and returns a File
        // without creating it.
        File f = context.getFileStreamPath(filename);
        return f.getAbsolutePath();
    }

    /**
     * Inverse of buildComplianceFilename: ".../files/abc.new.compliance.dat" gives "abc". The path
     * must contain the suffix, or lastIndexOf returns -1 and substring throws
     * StringIndexOutOfBoundsException. A path with no slash is read from its first character.
     */
    public static String parseKey(String path) {
        // lastIndexOf on the suffix splits at its final occurrence. A key that itself ends with
        // the suffix text, such as "x.new.compliance.dat", therefore survives the round trip.
        return path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(FILE_SUFFIX));
    }
}
