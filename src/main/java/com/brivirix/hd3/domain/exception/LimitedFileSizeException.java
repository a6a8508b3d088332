/*
 * Checked exception with no message that records the total size passed to it; the shared limit
 * constant is 512000 bytes.
 */
package com.brivirix.hd3.domain.exception;

public class LimitedFileSizeException extends Exception {
    public static final long LIMIT_FILE_SIZE = 500 * 1024; // 500K

    private final long mTotalSize;

    public LimitedFileSizeException(final long totalSize) {
        mTotalSize = totalSize;
    }

    public long getTotalSize() {
        return mTotalSize;
    }
}
