/*
 * Caps message body strings at a fixed character threshold and exposes that threshold along with
 * two related size limits.
 */
package com.brivirix.hd3.domain.message;

import androidx.annotation.NonNull;

/**
 * Utility methods for limiting the length of message bodies.
 */
public class LimitedBodyMessageUtils {
    /**
     * length() counts UTF-16 chars, not bytes, so this threshold is 204,800 chars.
     */
    private static final int SHORT_MESSAGE_BODY_MIN_LENGTH = 200 * 1024;
    private static final int LIMIT_MESSAGE_BODY_LENGTH = 1024 * 1024;

    public static boolean isBodyOverLimited(@NonNull final String htmlBody) {
        final int length = htmlBody.length();
        return length > SHORT_MESSAGE_BODY_MIN_LENGTH;
    }

    /**
     * Bodies of at most 204,800 chars are returned as the same instance; for example, a
     * 300,000-char body is cut to its first 204,800 chars.
     */
    public static String makeShortMessage(@NonNull final String htmlBody) {
        final int length = htmlBody.length();
        if (length > SHORT_MESSAGE_BODY_MIN_LENGTH) {
            final String shortBody = htmlBody.substring(0, SHORT_MESSAGE_BODY_MIN_LENGTH);
            return shortBody;
        }

        return htmlBody;
    }

    public static int queryShortBodySize() {
        // 20 KB above the short limit: 204,800 + 20,480 = 225,280.
        return SHORT_MESSAGE_BODY_MIN_LENGTH + (20 * 1024);
    }

    public static int queryLimitBodySize() {
        return LIMIT_MESSAGE_BODY_LENGTH;
    }
}
