package com.brivirix.hd3.domain.status;

/**
 * Sync status constants and utility functions.
 */
public final class SyncStatus {

    /**
     * Mailbox is not synchronizing.
     */
    public static final int NO_SYNC = 0;

    /**
     * Mailbox is synchronizing due to a user refresh action.
     */
    public static final int USER_REFRESH = 1 << 0;

    /**
     * A live query(search) is running.
     */
    public static final int LIVE_QUERY = 1 << 1;

    /**
     * A live query(search) is running.
     * @deprecated This is a deprecated constant; use LIVE_QUERY instead
     */
    @Deprecated
    public static final int USER_QUERY = LIVE_QUERY;
    /**
     * Mailbox is synchronizing due to a background sync.
     */
    public static final int BACKGROUND_SYNC = 1 << 2;

    /**
     * Mailbox initial sync is needed.
     */
    public static final int INITIAL_SYNC_NEEDED = 1 << 3;

    /**
     * Mailbox manual sync is required.
     */
    public static final int MANUAL_SYNC_REQUIRED = 1 << 4;

    /**
     * Account initialization is required.
     */
    public static final int ACCOUNT_INITIALIZATION_REQUIRED = 1 << 5;

    /**
     * Mailbox is synchronizing.
     */
    public static final int IN_PROGRESS = 1 << 6;

    /**
     * A load-more sync is running.
     */
    public static final int LOAD_MORE_SYNC = 1 << 7;

    /**
     * Checks whether the given sync status has one of the syncing bits set.
     *
     * @param status The status to check.
     * @return {@code true} if a bit is set, {@code false} if all are cleared.
     */
    public static boolean isSyncInProgress(int status) {
        // Only the four syncing bits count: USER_REFRESH, LIVE_QUERY, BACKGROUND_SYNC and
        // LOAD_MORE_SYNC. BACKGROUND_SYNC | INITIAL_SYNC_NEEDED (4 | 8 = 12) gives true, while
        // IN_PROGRESS alone (64) gives false. A new syncing bit must be added to this mask.
        return 0 != (status & (USER_REFRESH | LIVE_QUERY | BACKGROUND_SYNC | LOAD_MORE_SYNC));
    }

}
