/*
 * Integer exit codes for the end of a mailbox sync, numbered 0 to 23 with no gaps and no repeats.
 * SyncFrom builds result strings around these codes and checks them against EXIT_FATAL_ERROR.
 */
package com.brivirix.hd3.domain.status;

public class MailboxSyncStatus {
    public static final int EXIT_DONE = 0;
    public static final int EXIT_MORE_AVAILABLE = 1;
    public static final int EXIT_NOT_SYNC_DONE = 2;
    public static final int EXIT_IO_ERROR = 3;
    public static final int EXIT_LOGIN_FAILURE = 4;
    public static final int EXIT_EXCEPTION = 5;
    public static final int EXIT_SECURITY_FAILURE = 6;
    public static final int EXIT_ACCESS_DENIED = 7;
    public static final int EXIT_MAXIMUM_DEVICES_REACHED_ERROR = 8;
    public static final int EXIT_ACCESS_DENIED_ERROR = 9;
    public static final int EXIT_IO_ERROR_CRITICAL = 10;
    public static final int EXIT_DO_NOT_SUPPORTED_MAILBOX = 11;
    public static final int EXIT_MAILBOX_QUOTA_EXCEEDED = 12;
    public static final int EXIT_RETRY_BIG_SYNC = 13;
    /**
     * SyncFrom.isFatalError matches only this value, 14, in the middle field of a three-field
     * result such as "fail,14,0".
     */
    public static final int EXIT_FATAL_ERROR = 14;
    public static final int EXIT_NOT_SYNC_ENABLE = 15;
    public static final int EXIT_FATAL_SENDMAIL = 16;
    public static final int EXIT_TRASH_MOVE = 17;
    public static final int EXIT_MEETING_RESPONSE = 18;
    public static final int EXIT_FATAL_CLIENT_ERROR = 19;
    public static final int EXIT_LOGIN_EXPIRED_FAILURE = 20;
    public static final int EXIT_SEND_DELAY_MAIL = 21;
    public static final int EXIT_SEND_QUOTA_EXCEEDED = 22;
    public static final int EXIT_SERVER_MIGRATION_ERROR = 23;
}
