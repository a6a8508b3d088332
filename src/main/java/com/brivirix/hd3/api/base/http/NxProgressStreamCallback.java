/*
 * Declares the callback a byte transfer reports progress and completion to, and polls to learn
 * whether to stop.
 */
package com.brivirix.hd3.api.base.http;

/**
 * Told how many bytes a transfer has written so far, and when it has ended; asked whether to stop it.
 */
public interface NxProgressStreamCallback {
    void onProgress(long bytesWritten);

    boolean isInterrupted();

    void end();
}
