package com.brivirix.hd3.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Several tagged values packed into one string, for a single database column: each element is
 * the value, {@link #DELIMITER_TAG} and its tag; elements are joined by {@link #DELIMITER_ELEMENT}.
 * A null value is packed as an empty one, and an empty one reads back as null.
 */
public class PackedString {
    private static final char DELIMITER_ELEMENT = '\u0001';
    private static final char DELIMITER_TAG = '\u0002';

    private final String mString;
    private Map<String, String> mExploded;

    public PackedString(String string) {
        mString = string;
    }

    /** The value stored under {@code tag}, or null when the tag is absent or its value empty. */
    public String get(String tag) {
        return unpack().get(tag);
    }

    /** All tags and values, in their packed order. */
    public Map<String, String> unpack() {
        if (mExploded == null) {
            mExploded = explode(mString);
        }
        return mExploded;
    }

    /** The packed text, as stored. */
    public String toRaw() {
        return mString;
    }

    @Override
    public String toString() {
        return mString;
    }

    private static Map<String, String> explode(String string) {
        Map<String, String> map = new LinkedHashMap<>();
        if (string == null || string.isEmpty()) {
            return map;
        }
        for (String element : string.split(String.valueOf(DELIMITER_ELEMENT), -1)) {
            int tagAt = element.lastIndexOf(DELIMITER_TAG);
            if (tagAt < 0) {
                continue;
            }
            map.put(element.substring(tagAt + 1), tagAt == 0 ? null : element.substring(0, tagAt));
        }
        return map;
    }

    /** Builds a packed string, starting empty or from an existing one. */
    public static class Builder {
        private final Map<String, String> mMap;

        public Builder() {
            mMap = new LinkedHashMap<>();
        }

        public Builder(String packed) {
            mMap = explode(packed);
        }

        public Builder put(String tag, String value) {
            mMap.put(tag, value);
            return this;
        }

        public String get(String tag) {
            return mMap.get(tag);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : mMap.entrySet()) {
                if (sb.length() > 0) {
                    sb.append(DELIMITER_ELEMENT);
                }
                if (entry.getValue() != null) {
                    sb.append(entry.getValue());
                }
                sb.append(DELIMITER_TAG).append(entry.getKey());
            }
            return sb.toString();
        }
    }
}
