/*
 * Builds string ids by prefixing a long or string id with "raw_id_" and parses them back. getRawId
 * returns -1 for null, empty or unprefixed input and when the suffix is not a valid long, so
 * "raw_id_42" gives 42 and "raw_id_x" gives -1.
 */
package com.brivirix.hd3.domain.rubus;

import android.text.TextUtils;

/**
 * Rubus Uid Helper
 */
public class RubusUidHelper {
    private static final String RAW_UID_PREFIX = "raw_id_";
    private static final int RAW_UID_PREFIX_LEN = RAW_UID_PREFIX.length();

    public static boolean isRawUniqueId(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        return uid.startsWith(RAW_UID_PREFIX);
    }

    public static String createRawUniqueId(long id) {
        return RAW_UID_PREFIX + id;
    }

    public static String createRawUniqueId(String id) {
        return RAW_UID_PREFIX + id;
    }

    public static long getRawId(String uid) {
        if (!isRawUniqueId(uid)) {
            return -1L;
        }

        try {
            return Long.valueOf(uid.substring(RAW_UID_PREFIX_LEN));
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }
}
