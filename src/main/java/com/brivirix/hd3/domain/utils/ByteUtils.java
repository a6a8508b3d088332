/*
 * Turns strings into byte arrays in any charset and ASCII bytes back into strings, passing null
 * through as null.
 */
package com.brivirix.hd3.domain.utils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Conversions between strings and bytes in a given charset. */
public final class ByteUtils {
    public static final Charset ASCII = StandardCharsets.US_ASCII;

    private ByteUtils() {
    }

    /** The bytes of {@code s} in {@code charset}; null for null. */
    public static byte[] encode(Charset charset, String s) {
        if (s == null) {
            return null;
        }
        // Charset.encode can return a buffer whose backing array is larger than the encoded bytes,
        // so only limit() bytes are copied out.
        ByteBuffer buffer = charset.encode(s);
        byte[] bytes = new byte[buffer.limit()];
        buffer.get(bytes);
        return bytes;
    }

    /** ASCII bytes as a string; null for null. */
    public static String fromAscii(byte[] b) {
        return b == null ? null : new String(b, ASCII);
    }
}
