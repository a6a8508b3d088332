/*
 * Marks short search filters for online search by appending a suffix, and later detects and strips
 * that suffix. create and get are meant to be used as a pair.
 */
package com.brivirix.hd3.domain.model;

public class SearchFilter {

    public static final String MAGIC_KEY_FOR_FORCE_ONLINE_SEARCH = "__now__";

    public static final int FORCE_MIN_ONLINE_SEARCH_LENGTH = 2;

    /**
     * Only filters of exactly 2 characters get the suffix. For example, "ab" becomes "ab__now__",
     * while "abc" and null are returned unchanged.
     */
    public static String create(final String filter) {
        if (filter != null && filter.length() == FORCE_MIN_ONLINE_SEARCH_LENGTH) {
            return filter + MAGIC_KEY_FOR_FORCE_ONLINE_SEARCH;
        }
        return filter;
    }

    public static boolean forceOnlineSearch(final String filter) {
        // True for any non-null filter ending with the suffix, whatever its length.
        if (filter != null && filter.endsWith(MAGIC_KEY_FOR_FORCE_ONLINE_SEARCH)) {
            return true;
        }
        return false;
    }

    public static String get(final String filter) {
        if (filter != null) {
            if (filter.endsWith(MAGIC_KEY_FOR_FORCE_ONLINE_SEARCH)) {
                // The suffix is stripped only when 2 characters remain. For example, "ab__now__"
                // gives "ab", but "abc__now__" is returned whole.
                final int lastLength = filter.length() - MAGIC_KEY_FOR_FORCE_ONLINE_SEARCH.length();
                if (lastLength > 0 && lastLength == FORCE_MIN_ONLINE_SEARCH_LENGTH) {
                    return filter.substring(0, lastLength);
                }
            }
        }
        return filter;
    }
}
