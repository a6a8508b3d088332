/*
 * Keeps inbox category choices as an int bitmask with one flag per category, plus static helpers
 * that set or clear flags and test one flag or all five. No state is kept: callers pass a mask in
 * and get a new mask or a boolean back.
 */
package com.brivirix.hd3.domain.model;

public class InboxCategoryOptions {
    /**
     * Bit 0 is unused; SHOW_DEFAULT is 2+4+8+16+32 = 62.
     */
    public static final int SHOW_PRIMARY = 1 << 1;
    public static final int SHOW_SOCIAL = 1 << 2;
    public static final int SHOW_PROMOTIONS = 1 << 3;
    public static final int SHOW_UPDATES = 1 << 4;
    public static final int SHOW_FORUMS = 1 << 5;
    public static final int SHOW_DEFAULT = SHOW_PRIMARY | SHOW_SOCIAL | SHOW_PROMOTIONS | SHOW_UPDATES | SHOW_FORUMS;

    /**
     * Sets value's bits when checked and clears them otherwise; value(62, SHOW_SOCIAL, false)
     * gives 58.
     */
    public static int value(int options, int value, boolean checked) {
        if (!checked) {
            // Clearing with the complement removes only the given bits and leaves every other bit,
            // unknown ones included, unchanged.
            options = options & ~value;
        } else {
            options = (options | value);
        }
        return options;
    }

    public static boolean isPrimary(int filter) {
        return (filter & SHOW_PRIMARY) != 0;
    }

    public static boolean isSocial(int filter) {
        return (filter & SHOW_SOCIAL) != 0;
    }

    public static boolean isPromotions(int filter) {
        return (filter & SHOW_PROMOTIONS) != 0;
    }

    public static boolean isUpdates(int filter) {
        return (filter & SHOW_UPDATES) != 0;
    }

    public static boolean isForums(int filter) {
        return (filter & SHOW_FORUMS) != 0;
    }

    public static boolean isAll(int filter) {
        // Each of the five flags must be set, and extra bits are ignored, so 62 and 63 pass while
        // 60 (no SHOW_PRIMARY) fails.
        return (filter & SHOW_PRIMARY) != 0
                && (filter & SHOW_SOCIAL) != 0
                && (filter & SHOW_PROMOTIONS) != 0
                && (filter & SHOW_UPDATES) != 0
                && (filter & SHOW_FORUMS) != 0;
    }

    /**
     * Any nonzero mask counts as filtering, even one with only unknown bits.
     */
    public static boolean isUseFilter(int filter) {
        return filter != 0;
    }
}
