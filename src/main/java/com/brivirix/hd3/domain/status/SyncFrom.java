/*
 * Builds and parses sync result strings made of comma-separated fields. A success result is
 * "ping," or "user," followed by a status, and a failure is "fail," followed by a status and a
 * fail action. The parsers split on commas, read fields by position and return 0 or false for
 * null, empty, short or non-numeric input instead of throwing. getResultChangeCount reads the
 * second field of either form, while getFailCount reads the third field, which only the fail form
 * has.
 */
package com.brivirix.hd3.domain.status;

import android.text.TextUtils;

public class SyncFrom {
    public static final String PING = "ping,";

    public static final String USER = "user,";

    public static final String FAIL = "fail,";

    /**
     * makeSyncResult(true, 3) gives "ping,3" and makeSyncResult(false, 3) gives "user,3"; the
     * prefix constant already ends with the separating comma.
     */
    public static String makeSyncResult(boolean isOnPing, int status) {
        if (isOnPing) {
            return PING + status;
        } else {
            return USER + status;
        }
    }

    /**
     * makeFailResult(14, 0) gives "fail,14,0", the form that isFatalError recognises.
     */
    public static String makeFailResult(int status, int failAction) {
        return FAIL + status + "," + failAction;
    }

    /**
     * Reads a number only when there are exactly three fields: "fail,14,2" yields 2, while
     * "user,3" and "fail,14,x" yield 0.
     */
    public static Integer getFailCount(String syncResult) {
        if (TextUtils.isEmpty(syncResult)) {
            return 0;
        } else {
            try {
                String[] results = syncResult.split(",");
                if (results.length == 3) {
                    try {
                        final int count = Integer.valueOf(results[2]);
                        return count;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            return 0;
        }
    }

    /**
     * Matches only the "ping," prefix, so "ping,3" is true and "user,3" is false.
     */
    public static boolean isPingResult(String syncResult) {
        if (TextUtils.isEmpty(syncResult)) {
            return false;
        } else {
            if (syncResult.startsWith(PING)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Reads the second field, so "user,5" gives 5 and "fail,14,0" gives 14, its status; a missing
     * or non-numeric field gives 0.
     */
    public static int getResultChangeCount(String syncResult) {
        if (TextUtils.isEmpty(syncResult)) {
            return 0;
        } else  {
            String[] results = syncResult.split(",");
            if (results != null && results.length >= 2) {
                try {
                    final int result = Integer.valueOf(results[1]);
                    return result;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
            return 0;
        }
    }

    public static boolean isFatalError(String syncResult) {
        if (TextUtils.isEmpty(syncResult)) {
            return false;
        } else  {
            try {
                //fail,14,0
                String[] results = syncResult.split(",", -1);
                if (results.length != 3) {
                    return false;
                }
                try {
                    // Only the field count and the middle field are checked, so any three-field
                    // result whose second field is 14 matches.
                    final int result = Integer.valueOf(results[1]);
                    if (result == MailboxSyncStatus.EXIT_FATAL_ERROR) {
                        return true;
                    }
                    return false;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Any result that starts with "fail," counts as an error, whatever its status or fail action.
     */
    public static boolean isError(String syncResult) {
        if (TextUtils.isEmpty(syncResult)) {
            return false;
        } else {
            if (syncResult.startsWith(FAIL)) {
                return true;
            }
            return false;
        }
    }
}
