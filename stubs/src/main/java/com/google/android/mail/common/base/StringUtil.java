// Stand-in for com.google.android.mail.common.base.StringUtil (Android mail common library, not served by a registry here): the comparisons the code calls.
package com.google.android.mail.common.base;

/** Comparisons of possibly-null strings. */
public final class StringUtil {
    private StringUtil() {
    }

    /** {@code changed} when it differs from {@code original}, else {@code unchanged}. */
    public static String getValueIfChanged(String original, String changed, String unchanged) {
        return Strings.equalString(original, changed) ? unchanged : changed;
    }

    /** Case-insensitive order; a null sorts before any string when {@code nullsFirst}, else after. */
    public static int compareToIgnoreCase(String a, String b, boolean nullsFirst) {
        if (a == null || b == null) {
            if (a == b) {
                return 0;
            }
            return (a == null) == nullsFirst ? -1 : 1;
        }
        return a.compareToIgnoreCase(b);
    }
}
