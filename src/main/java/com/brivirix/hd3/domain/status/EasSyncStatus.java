package com.brivirix.hd3.domain.status;

/**
 * Defines the status values of Account Sync status
 */
public class EasSyncStatus {
    /** Status values for the account sync status. */
    public static final int SYNC_STATUS_NONE = 0x00000000;
    /**
     * The sync status values are bit flags, so user and background can be set together as 1 | 4 =
     * 5. NONE (0) means neither is set.
     */
    public static final int SYNC_STATUS_USER = 0x00000001;
    public static final int SYNC_STATUS_BACKGROUND = 0x00000004;

    /** Status values for the account's last sync result. */
    public static final int LAST_SYNC_RESULT_SUCCESS                    = 0;
    /**
     * The last-sync results are exclusive codes, not flags, and are declared out of numeric order:
     * connection error is 1 and auth error is 2. Codes 100 to 104 are separate detailed results.
     */
    public static final int LAST_SYNC_RESULT_AUTH_ERROR                 = 2;
    public static final int LAST_SYNC_RESULT_SECURITY_ERROR             = 3;
    public static final int LAST_SYNC_RESULT_CONNECTION_ERROR           = 1;
    public static final int LAST_SYNC_RESULT_INTERNAL_ERROR             = 5;
    public static final int LAST_SYNC_RESULT_MAILBOX_QUOTA_EXCEEDED     = 100;
    public static final int LAST_SYNC_RESULT_MAXIMUM_DEVICES_REACHED_ERROR = 101;
    public static final int LAST_SYNC_RESULT_ACCESS_DENIED_ERROR        = 102;
    public static final int LAST_SYNC_RESULT_UNKNOWN_ERROR              = 103;
    public static final int LAST_SYNC_RESULT_DO_NOT_SUPPORTED_MAILBOX   = 104;
}
