/*
 * Wraps an output stream so a transfer can report progress and be stopped. Each write first asks
 * the callback whether it is interrupted, then passes the bytes on, then reports the running
 * total. With a null callback it only passes bytes through.
 */
package com.brivirix.hd3.api.base.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Counts the bytes written through it and reports them to the callback; a write after the
 * callback says it is interrupted fails with InterruptedIOException.
 */
public class NxProgressOutputStream extends FilterOutputStream {
    private final NxProgressStreamCallback mCallback;
    private long mWritten;

    public NxProgressOutputStream(OutputStream out, NxProgressStreamCallback callback) {
        super(out);
        mCallback = callback;
    }

    @Override
    public void write(int b) throws IOException {
        checkInterrupted();
        out.write(b);
        progress(1);
    }

    /**
     * Overriding the array form keeps FilterOutputStream from writing byte by byte through
     * write(int); write(byte[]) also reaches here.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        checkInterrupted();
        out.write(b, off, len);
        progress(len);
    }

    private void checkInterrupted() throws InterruptedIOException {
        if (mCallback != null && mCallback.isInterrupted()) {
            throw new InterruptedIOException("transfer interrupted after " + mWritten + " bytes");
        }
    }

    private void progress(int count) {
        // The total grows only after the underlying write succeeded; for example, writes of 100
        // and 50 bytes report 100, then 150.
        mWritten += count;
        if (mCallback != null) {
            mCallback.onProgress(mWritten);
        }
    }
}
