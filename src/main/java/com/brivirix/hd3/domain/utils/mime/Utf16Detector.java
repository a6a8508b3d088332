/*
 * Guesses whether a byte array is UTF-16LE text by counting zero bytes at even and odd positions
 * in at most its first 65536 bytes. It returns "UTF-16LE" or the given default.
 */
package com.brivirix.hd3.domain.utils.mime;

public class Utf16Detector {

    private final byte[] mValues;

    private final String mDefaultCharset;

    private static int sDefaultHeuristicSampleSize = 65536;

    public Utf16Detector(byte[] values, String defaultCharset) {
        mValues = values;
        mDefaultCharset = defaultCharset;
    }

    public String getCharset() {
        if (mValues == null || mValues.length == 0) {
            return mDefaultCharset;
        }

        long oddBinaryNullsInSample  = 0;
        long evenBinaryNullsInSample = 0;

        // A null or empty array returns the default earlier, so len is at least 1 here.
        final int len = Math.min(sDefaultHeuristicSampleSize, mValues.length);

        for (int currentPos = 0; currentPos < len; currentPos++) {
            if (mValues[currentPos] == 0x00) {
                if (currentPos % 2 == 0) {
                    evenBinaryNullsInSample++;
                } else {
                    oddBinaryNullsInSample++;
                }
            }
        }

        // Few zero bytes at even positions and many at odd positions suggest UTF-16LE.
        if ((evenBinaryNullsInSample * 2.0 / len) < 0.2) {
            // Each count is doubled because only half the positions are even or odd. With len 100,
            // 2 even zeros and 40 odd zeros: 0.04 < 0.2 and 0.8 > 0.6, so "UTF-16LE".
            if ((oddBinaryNullsInSample * 2.0 / len) > 0.6) {
                return "UTF-16LE";
            }
        }

        return mDefaultCharset;
    }
}
