/*
 * Holds app-wide compliance settings as public fields, each bound by an NFMProperty annotation to
 * a string key. The key names, their column indexes and the projection array form three parallel
 * lists that must stay in the same order. Two helper methods turn stored values into answers:
 * canURLRedirection inverts a flag, and isPasscodePolicy treats a passwordEnable of -1 as no
 * passcode policy.
 */
package com.brivirix.hd3.domain.restriction;

import com.brivirix.nfm.util.NFMProperty;
import com.brivirix.nfm.util.NFMSerializable;
import com.rework.foundation.platform.Parcelable;

public class NxGlobalCompliance extends NFMSerializable implements Parcelable {


    /**
     * String keys shared by the NFMProperty annotations below and GLOBAL_COMPLIANCE_PROJECTION, so
     * each key is spelled in one place.
     */
    public static final class GlobalComplianceColumns {
        public static final String IGNORE_EXCHANGE_POLICY = "ignoreExchangePolicy";
        public static final String ALLOW_NOTIFICATION_PREVIEW = "allowNotificationPreview";
        public static final String PASSWORD_ENABLE = "passwordEnable";
        public static final String PASSWORD_COMPLEXITY = "passwordComplexity";
        public static final String PASSWORD_MIN_LENGTH = "passwordMinLength";
        public static final String PASSWORD_EXPIRATION_DAYS = "passwordExpirationDays";
        public static final String PASSWORD_HISTORY = "passwordHistory";
        public static final String PASSWORD_MAX_FAILED = "passwordMaxFailed";
        public static final String PASSWORD_LOCK_TIME = "passwordLockTime";
        public static final String PASSWORD_COMPLEX_CHAR = "passwordComplexChar";
        public static final String PRIMARY_ACCOUNT_EMAIL = "primaryAccountEmail";
        public static final String CONTACTS_FIELDS_LEVEL = "contactsFieldsLevel";
        public static final String POLICY_MAX_EMAIL_LOOKBACK = "policyMaxEmailLookback";
        public static final String USER_FAVORITE_FOLDERS = "userFavoriteFolders";
        public static final String APP_DISABLE_URL_REDIRECTION = "appDisableUrlRedirection";
    }

    /**
     * Index of each key within GLOBAL_COMPLIANCE_PROJECTION, from 0 to 14; adding a column means
     * appending its key to the array and giving it the next index, 15.
     */
    public static final int GLOBAL_COMPLIANCE_IGNORE_EXCHANGE_POLICY_COLUMN = 0;
    public static final int GLOBAL_COMPLIANCE_ALLOW_NOTIFICATION_PREVIEW_COLUMN = 1;
    public static final int GLOBAL_COMPLIANCE_PASSWORD_ENABLE_COLUMN = 2;
    public static final int GLOBAL_COMPLIANCE_PASSWORD_COMPLEXITY_COLUMN = 3;
    public static final int GLOBAL_COMPLIANCE_PASSWORD_MIN_LENGTH_COLUMN = 4;
    public static final int GLOBAL_COMPLIANCE_PASSWORD_EXPIRATION_DAYS_COLUMN = 5;
    public static final int GLOBAL_COMPLIANCE_PASSWORD_HISTORY_COLUMN = 6;
    public static final int GLOBAL_COMPLIANCE_PASSWORD_MAX_FAILED_COLUMN = 7;
    public static final int GLOBAL_COMPLIANCE_PASSWORD_LOCK_TIME_COLUMN = 8;
    public static final int GLOBAL_COMPLIANCE_PASSWORD_COMPLEX_CHAR_COLUMN = 9;
    public static final int GLOBAL_COMPLIANCE_PRIMARY_ACCOUNT_EMAIL_COLUMN = 10;
    public static final int GLOBAL_COMPLIANCE_CONTACTS_FIELDS_LEVEL_COLUMN = 11;
    public static final int GLOBAL_COMPLIANCE_POLICY_MAX_EMAIL_LOOKBACK_COLUMN = 12;
    public static final int GLOBAL_COMPLIANCE_USER_FAVORITE_FOLDERS_COLUMN = 13;
    public static final int GLOBAL_COMPLIANCE_APP_DISABLE_URL_REDIRECTION_COLUMN = 14;

    /**
     * Order must match the index constants above: for example
     * GLOBAL_COMPLIANCE_PRIMARY_ACCOUNT_EMAIL_COLUMN is 10, and the eleventh entry is
     * PRIMARY_ACCOUNT_EMAIL.
     */
    public static final String[] GLOBAL_COMPLIANCE_PROJECTION = new String[] {
            GlobalComplianceColumns.IGNORE_EXCHANGE_POLICY,
            GlobalComplianceColumns.ALLOW_NOTIFICATION_PREVIEW,
            GlobalComplianceColumns.PASSWORD_ENABLE,
            GlobalComplianceColumns.PASSWORD_COMPLEXITY,
            GlobalComplianceColumns.PASSWORD_MIN_LENGTH,
            GlobalComplianceColumns.PASSWORD_EXPIRATION_DAYS,
            GlobalComplianceColumns.PASSWORD_HISTORY,
            GlobalComplianceColumns.PASSWORD_MAX_FAILED,
            GlobalComplianceColumns.PASSWORD_LOCK_TIME,
            GlobalComplianceColumns.PASSWORD_COMPLEX_CHAR,
            GlobalComplianceColumns.PRIMARY_ACCOUNT_EMAIL,
            GlobalComplianceColumns.CONTACTS_FIELDS_LEVEL,
            GlobalComplianceColumns.POLICY_MAX_EMAIL_LOOKBACK,
            GlobalComplianceColumns.USER_FAVORITE_FOLDERS,
            GlobalComplianceColumns.APP_DISABLE_URL_REDIRECTION
    };

    @NFMProperty(key = GlobalComplianceColumns.IGNORE_EXCHANGE_POLICY)
    public boolean ignoreExchangePolicy;

    /**
     * Starts true, unlike the other boolean fields, so previews stay allowed unless a value sets
     * this to false.
     */
    @NFMProperty(key = GlobalComplianceColumns.ALLOW_NOTIFICATION_PREVIEW)
    public boolean allowNotificationPreview = true;

    /**
     * -1 marks no passcode policy, which isPasscodePolicy tests; any other value, including 0,
     * counts as a policy.
     */
    @NFMProperty(key = GlobalComplianceColumns.PASSWORD_ENABLE)
    public int passwordEnable = -1;

    @NFMProperty(key = GlobalComplianceColumns.PASSWORD_COMPLEXITY)
    public int passwordComplexity;

    @NFMProperty(key = GlobalComplianceColumns.PASSWORD_MIN_LENGTH)
    public int passwordMinLength;

    @NFMProperty(key = GlobalComplianceColumns.PASSWORD_EXPIRATION_DAYS)
    public int passwordExpirationDays;

    @NFMProperty(key = GlobalComplianceColumns.PASSWORD_HISTORY)
    public int passwordHistory;

    @NFMProperty(key = GlobalComplianceColumns.PASSWORD_MAX_FAILED)
    public int passwordMaxFailed;

    @NFMProperty(key = GlobalComplianceColumns.PASSWORD_LOCK_TIME)
    public int passwordLockTime;

    @NFMProperty(key = GlobalComplianceColumns.PASSWORD_COMPLEX_CHAR)
    public int passwordComplexChar;

    /**
     * The field name differs from its key, which is the primary account email column.
     */
    @NFMProperty(key = GlobalComplianceColumns.PRIMARY_ACCOUNT_EMAIL)
    public String emailAddress;

    @NFMProperty(key = GlobalComplianceColumns.CONTACTS_FIELDS_LEVEL)
    public int contactsFieldsLevel;

    /**
     * Starts at -1 rather than the 0 of the other int fields, so an unset value can be told apart
     * from an explicit zero.
     */
    @NFMProperty(key = GlobalComplianceColumns.POLICY_MAX_EMAIL_LOOKBACK)
    public int policyMaxEmailLookback = -1;

    @NFMProperty(key = GlobalComplianceColumns.USER_FAVORITE_FOLDERS)
    public String userFavoriteFolders;

    @NFMProperty(key = GlobalComplianceColumns.APP_DISABLE_URL_REDIRECTION)
    public boolean appDisableURLRedirection;

    /**
     * True unless redirection is disabled, so the default false of appDisableURLRedirection allows
     * it.
     */
    public boolean canURLRedirection() {
        return !appDisableURLRedirection;
    }

    /**
     * For example, a passwordEnable of 0 gives true, and the default -1 gives false.
     */
    public boolean isPasscodePolicy() {
        return passwordEnable != -1;
    }
}
