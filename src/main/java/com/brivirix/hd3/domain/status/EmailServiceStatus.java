/*
 * Defines integer status codes for a mail service, a few predicates that sort those codes into
 * groups, and string keys for Bundle extras. Detailed codes are fixed offsets added to
 * BASE_STATUS, and the nested GeneralErrors class uses a doubled base, so the two ranges cannot
 * overlap. Each predicate is a pure switch or comparison over constants declared here, with no
 * shared state and no required call order.
 */
package com.brivirix.hd3.domain.status;

import android.os.Bundle;

/**
 * Being abstract, the class cannot be instantiated, so its members are used through the class
 * name, for example EmailServiceStatus.isSMIMEError(code).
 */
abstract public class EmailServiceStatus {
    /**
     * The three basic outcomes are 0 to 2, far below BASE_STATUS, so a caller can never mistake
     * them for a detailed error code.
     */
    public static final int SUCCESS = 0;
    public static final int IN_PROGRESS = 1;
    public static final int FAILURE = 2;

    /**
     * 65536 is 2^16, and every detailed code is 65536 plus an offset, so MESSAGE_NOT_FOUND is
     * 65552. The largest offset in this class is 163, giving 65699, which stays below the
     * GeneralErrors base of 131072.
     */
    public static final int BASE_STATUS = 65536;

    /**
     * Offsets start at 16, and most later groups begin at a multiple of 16 (32, 48, 80, 96, 112,
     * 128, 144). Unused offsets are left between groups, so a new code added to a group should
     * take a free offset rather than shift existing values.
     */
    public static final int MESSAGE_NOT_FOUND = BASE_STATUS + 16;
    public static final int ATTACHMENT_NOT_FOUND = BASE_STATUS + 17;
    public static final int FOLDER_NOT_DELETED = BASE_STATUS + 18;
    public static final int FOLDER_NOT_RENAMED = BASE_STATUS + 19;
    public static final int FOLDER_NOT_CREATED = BASE_STATUS + 20;
    public static final int REMOTE_EXCEPTION = BASE_STATUS + 21;
    public static final int LOGIN_FAILED = BASE_STATUS + 22;
    public static final int SECURITY_FAILURE = BASE_STATUS + 23;
    public static final int ACCOUNT_UNINITIALIZED = BASE_STATUS + 24;
    public static final int ACCESS_DENIED = BASE_STATUS + 25;

    /**
     * This group sits at offsets 32 to 34, so CONNECTION_ERROR is 65568.
     */
    public static final int CONNECTION_ERROR = BASE_STATUS + 32;
    public static final int CLIENT_CERTIFICATE_ERROR = BASE_STATUS + 33;
    public static final int LOGIN_EXPIRED_FAILED = BASE_STATUS + 34;

    // S/MIME-specific error codes
    public static final int SMIME_RECIPIENTS_CERTIFICATE_ERROR = BASE_STATUS + 48;
    /**
     * The S/MIME codes fill offsets 48 to 56 (65584 to 65592) with no gaps, and isSMIMEError lists
     * all nine of them.
     */
    public static final int SMIME_INVALID_CERTIFICATES = BASE_STATUS + 49;
    public static final int SMIME_ENCRYPT_ERROR = BASE_STATUS + 50;
    public static final int SMIME_SIGN_ERROR = BASE_STATUS + 51;
    public static final int SMIME_MESSAGE_NULL = BASE_STATUS + 52;
    public static final int SMIME_PERSONAL_CERTIFICATE_NOT_FOUND = BASE_STATUS + 53;
    public static final int SMIME_EXPIRED_CERTIFICATES = BASE_STATUS + 54;
    public static final int SMIME_SOFT_CERTS_NOT_ALLOWED = BASE_STATUS + 55;
    public static final int SMIME_SIGN_AND_ENCRYPT_ERROR = BASE_STATUS + 56;

    //Send Mail Error Code
    public static final int MAILBOX_QUOTA_EXCEEDED_ERROR = BASE_STATUS + 80;
    // mail submission failed
    public static final int MAIL_SUBMISSION_FAILED = BASE_STATUS + 81;
    // Exceeds size max message
    public static final int REQUEST_ENTITY_TOO_LARGE = BASE_STATUS + 82;

    /**
     * Offset 83 is unused between REQUEST_ENTITY_TOO_LARGE and SEND_MAIL_FAILED.
     */
    public static final int SEND_MAIL_FAILED = BASE_STATUS + 84;
    public static final int ACCESS_DENIED_BY_SERVER_PROVISION = BASE_STATUS + 85;
    /**
     * ITEM_NOT_FOUND (65622) is a different value from MESSAGE_NOT_FOUND (65552). Of the two, only
     * ITEM_NOT_FOUND makes isUnableSendMailRetry return true.
     */
    public static final int ITEM_NOT_FOUND = BASE_STATUS + 86;

    public static final int UNKNOWN_SEND_TRANSMISSION_STATE = BASE_STATUS + 87;

    //Receive Mail Error Code
    public static final int UNSPECIFIED_EXCEPTION = BASE_STATUS + 96;
    public static final int AUTHENTICATION_FAILED = BASE_STATUS + 97;
    public static final int SECURITY_POLICIES_REQUIRED = BASE_STATUS + 98;
    public static final int SECURITY_POLICIES_UNSUPPORTED = BASE_STATUS + 99;
    public static final int PROTOCOL_VERSION_UNSUPPORTED = BASE_STATUS + 100;
    public static final int AUTODISCOVER_AUTHENTICATION_FAILED = BASE_STATUS + 101;
    public static final int AUTODISCOVER_AUTHENTICATION_RESULT = BASE_STATUS + 102;
    public static final int AUTHENTICATION_FAILED_OR_SERVER_ERROR = BASE_STATUS + 103;
    public static final int CLIENT_CERTIFICATE_REQUIRED = BASE_STATUS + 104;
    public static final int SYNCHRONIZATION_FORBIDDEN = BASE_STATUS + 105;

    /**
     * The numbering jumps from offset 105 to 112 here, and from 121 to 128 at
     * EAS_STOP_SYNC_NO_ERROR.
     */
    public static final int INVALID_SSL_CERTIFICATE = BASE_STATUS + 112;
    public static final int EMPTY_FILE = BASE_STATUS + 113;

    public static final int PROTOCOL_NOT_READY = BASE_STATUS + 114;

    public static final int MAXIMUM_DEVICES_REACHED_ERROR = BASE_STATUS + 115;
    public static final int ACCESS_DENIED_ERROR = BASE_STATUS + 116;
    public static final int SERVER_NOT_SUPPORTED = BASE_STATUS + 117;
    public static final int ACCOUNT_NOT_READY = BASE_STATUS + 118;
    public static final int PROVISION_NO_SUPPORTED_ERROR = BASE_STATUS + 119;
    public static final int INVALID_CONTENT_TYPE = BASE_STATUS + 120;
    public static final int EAS_STOP_CHECK_NETWORK_ERROR = BASE_STATUS + 121;

    public static final int EAS_STOP_SYNC_NO_ERROR = BASE_STATUS + 128;
    public static final int EAS_STOP_SYNC_ERROR = BASE_STATUS + 129;
    public static final int EAS_CLIENT_ERROR = BASE_STATUS + 130;

    /**
     * Provisioning error
     */
    public static final int PROVISION_ERROR = BASE_STATUS + 131;
    /**
     * Provision has different policy
     */
    public static final int POLICY_MISMATCH = BASE_STATUS + 132;
    /**
     * The anomaly of general security was detected.
     */
    public static final int GENERAL_SECURITY = BASE_STATUS + 133;

    // IRM register status error codes
    public static final int IRM_NOT_SUPPORTED = BASE_STATUS + 144;
    /**
     * The IRM codes use offsets 144 to 147, and isIRMError checks exactly these four values.
     */
    public static final int IRM_SERVER_ERROR = BASE_STATUS + 145;
    public static final int IRM_CLIENT_ERROR = BASE_STATUS + 146;
    public static final int IRM_CONFLICT_AND_SMIME = BASE_STATUS + 147;

    /**
     * FATAL_CLIENT_ERROR directly follows the IRM block at offset 148 but is not one of the cases
     * in isIRMError, so that method returns false for it.
     */
    public static final int FATAL_CLIENT_ERROR = BASE_STATUS + 148;

    public static final int SEND_MAIL_RETRY_AUTOMATIC = BASE_STATUS + 149;

    /**
     * Fetch failed mail when sending mail
     */
    public static final int SEND_MAIL_FETCH_FAILED = BASE_STATUS + 150;
    public static final int AUTHENTICATION_FAILED_EXPIRED = BASE_STATUS + 151;
    public static final int SEND_DELAY_MAIL = BASE_STATUS + 152;

    public static final int KEYSTORE_ERROR = BASE_STATUS + 153;

    /**
     * Three quota codes exist: MAILBOX_QUOTA_EXCEEDED_ERROR (offset 80), this one (154) and
     * QUOTA_EXCEEDED_ERROR (158). isUnableSendMailRetry matches only the first two.
     */
    public static final int SEND_QUOTA_EXCEEDED_ERROR = BASE_STATUS + 154;

    public static final int REDIRECTION_DISABLED = BASE_STATUS + 155;
    public static final int SERVER_MIGRATION_FAILED = BASE_STATUS + 156;

    /**
     * resend all requests to get FolderList
     */
    public static final int RELOAD_FOLDER_LIST = BASE_STATUS + 157;

    /**
     * Quota exceeded
     */
    public static final int QUOTA_EXCEEDED_ERROR = BASE_STATUS + 158;

    /**
     * Account's mail address dose not send mail by Send-As and Send on behalf denied
     */
    public static final int ERROR_SEND_AS_DENIED = BASE_STATUS + 159;

    // network file application - access denied
    public static final int NFAL_ACCESS_DENIED = BASE_STATUS + 160;

    // network file application - already registered account
    public static final int NFAL_ALREADY_REGISTER_ACCOUNT = BASE_STATUS + 161;

    // network file application - workspace closed
    public static final int NFAL_WORKSPACE_CLOSED = BASE_STATUS + 162;

    // network file application - workspace expired
    public static final int NFAL_WORKSPACE_EXPIRED = BASE_STATUS + 163;

    /**
     * General error codes for mail service
     */
    public static final class GeneralErrors {
        /**
         * This field hides the outer BASE_STATUS, so every unqualified BASE_STATUS inside
         * GeneralErrors means 65536 << 1 = 131072. UNKNOWN_ERROR is therefore 131072 and
         * LICENSE_EXPIRED is 131097, above every outer code.
         */
        public static final int BASE_STATUS = EmailServiceStatus.BASE_STATUS << 1;

        /**
         * UNKNOWN_ERROR takes offset 0, so it equals the base itself, and the named errors start
         * at offset 1.
         */
        public static final int UNKNOWN_ERROR = BASE_STATUS;

        public static final int INVALID_ARGUMENT = BASE_STATUS + 1;
        public static final int NETWORK_UNREACHABLE = BASE_STATUS + 2;
        public static final int SOCKET_TIME_OUT = BASE_STATUS + 3;
        public static final int UNKNOWN_HOST = BASE_STATUS + 4;
        public static final int SSL_ERROR = BASE_STATUS + 5;
        public static final int UNSUPPORTED_EAS_VERSION = BASE_STATUS + 6;
        public static final int INVALID_EAS_RESPONSE = BASE_STATUS + 7;
        public static final int DATA_INTEGRITY_FAILURE = BASE_STATUS + 8;
        public static final int CONNECTION_SHUTDOWN = BASE_STATUS + 9;
        public static final int MALFORMED_URL = BASE_STATUS + 10;

        public static final int GENERAL_PROTOCOL_ERROR = BASE_STATUS + 11;
        public static final int HTTP_PROTOCOL_ERROR = BASE_STATUS + 12;
        public static final int GENERAL_IO_FAILURE = BASE_STATUS + 13;
        public static final int CANCELED_BY_USER = BASE_STATUS + 14;
        public static final int SDCARD_NOT_READY = BASE_STATUS + 15;
        public static final int INTERNAL_STORAGE_LOW = BASE_STATUS + 16;
        public static final int EXTERNAL_STORAGE_LOW = BASE_STATUS + 17;
        public static final int OUT_OF_MEMORY = BASE_STATUS + 18;
        public static final int OUT_OF_BINDER_TRNASATION = BASE_STATUS + 19;
        public static final int INVALID_REQUEST_PATH = BASE_STATUS + 20;

        public static final int MAILBOX_IS_NOT_READY = BASE_STATUS + 21;
        public static final int ACCOUNT_IS_NOT_MATCHED = BASE_STATUS + 22;
        public static final int MAILBOX_IS_NOT_SYNCABLE = BASE_STATUS + 23;
        public static final int MAILBOX_IS_NOT_OPEN = BASE_STATUS + 24;

        public static final int LICENSE_EXPIRED = BASE_STATUS + 25;

        /**
         * Returns true for only four codes: INVALID_EAS_RESPONSE, MALFORMED_URL,
         * UNSUPPORTED_EAS_VERSION and HTTP_PROTOCOL_ERROR. Other network codes such as
         * SOCKET_TIME_OUT (131075) return false. Any code from the outer class also returns false,
         * because none of its values reaches the 131072 range.
         */
        public static boolean isFatalNetworkError(final int statusCode) {
            switch (statusCode) {
                case INVALID_EAS_RESPONSE:
                case MALFORMED_URL:
                case UNSUPPORTED_EAS_VERSION:
                case HTTP_PROTOCOL_ERROR:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Matches only the nine S/MIME constants. For example, 65588 (SMIME_MESSAGE_NULL) returns
     * true, while 65583 and 65593, the values just outside the block, return false.
     */
    public static boolean isSMIMEError(final int statusCode) {
        switch (statusCode) {
            case EmailServiceStatus.SMIME_RECIPIENTS_CERTIFICATE_ERROR:
            case EmailServiceStatus.SMIME_INVALID_CERTIFICATES:
            case EmailServiceStatus.SMIME_ENCRYPT_ERROR:
            case EmailServiceStatus.SMIME_SIGN_ERROR:
            case EmailServiceStatus.SMIME_MESSAGE_NULL:
            case EmailServiceStatus.SMIME_PERSONAL_CERTIFICATE_NOT_FOUND:
            case EmailServiceStatus.SMIME_EXPIRED_CERTIFICATES:
            case EmailServiceStatus.SMIME_SOFT_CERTS_NOT_ALLOWED:
            case EmailServiceStatus.SMIME_SIGN_AND_ENCRYPT_ERROR:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns true only for the four IRM codes, 65680 to 65683; every other value, including
     * SUCCESS, returns false.
     */
    public static boolean isIRMError(final int statusCode) {
        switch (statusCode) {
            case EmailServiceStatus.IRM_NOT_SUPPORTED:
            case EmailServiceStatus.IRM_SERVER_ERROR:
            case EmailServiceStatus.IRM_CLIENT_ERROR:
            case EmailServiceStatus.IRM_CONFLICT_AND_SMIME:
                return true;
            default:
                return false;
        }
    }

    /**
     * SyncExtras operation names
     */
    public static final String SYNC_EXTRAS_CALLBACK_URI = "callback_uri";
    /**
     * These string constants are used as keys for sync extras. Because they are compared as Bundle
     * keys, changing their text would break lookups between the code that writes the extras and
     * the code that reads them.
     */
    public static final String SYNC_EXTRAS_CALLBACK_METHOD = "callback_method";
    public static final String SYNC_EXTRAS_CALLBACK_ARG = "callback_arg";

    /**
     * Extras keys for mail service callbacks
     */
    public static final String SYNC_STATUS_TYPE = "type";
    /**
     * These are the keys for callback status extras. The status-code entry holds one of the int
     * constants above, and a reader must use the same key strings as the writer.
     */
    public static final String SYNC_STATUS_ID = "id";
    public static final String SYNC_STATUS_CODE = "status_code";
    public static final String SYNC_RESULT = "result";
    public static final String SYNC_STATUS_PROGRESS = "progress";

    /**
     * This is the only status type value declared in this class.
     */
    public static final int SYNC_STATUS_TYPE_MAILBOX = 0;

    /**
     * Returns true for six send-related codes: ITEM_NOT_FOUND, REQUEST_ENTITY_TOO_LARGE,
     * MAILBOX_QUOTA_EXCEEDED_ERROR, SEND_QUOTA_EXCEEDED_ERROR, ERROR_SEND_AS_DENIED and
     * UNKNOWN_SEND_TRANSMISSION_STATE. Every other value returns false, including SEND_MAIL_FAILED
     * (65620) and SEND_MAIL_RETRY_AUTOMATIC (65685).
     */
    public static boolean isUnableSendMailRetry(int result) {
        return result == EmailServiceStatus.ITEM_NOT_FOUND
                || result == EmailServiceStatus.REQUEST_ENTITY_TOO_LARGE
                || result == EmailServiceStatus.MAILBOX_QUOTA_EXCEEDED_ERROR
                || result == EmailServiceStatus.SEND_QUOTA_EXCEEDED_ERROR
                || result == EmailServiceStatus.ERROR_SEND_AS_DENIED
                || result == EmailServiceStatus.UNKNOWN_SEND_TRANSMISSION_STATE;
    }

    /**
     * Because the interface is private, only code inside EmailServiceStatus can implement or refer
     * to it. An implementation receives a Bundle to which it adds entries.
     */
    private interface StatusWriter {
        void addToStatus(final Bundle bundle);
    }
}
