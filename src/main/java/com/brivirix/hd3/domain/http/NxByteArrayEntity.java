/*
 * Serves one fixed byte array as an entity body. The length, each stream and writeTo all read the
 * same array, so the body can be read any number of times. Content type and encoding are kept as
 * plain strings and become header objects only when asked for.
 */
package com.brivirix.hd3.domain.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An entity held whole in memory: a command's request body, or the body of its response.
 */
public class NxByteArrayEntity extends NxEntity {
    /**
     * The array passed in is stored without a copy, so the caller's later changes show in the
     * body. A null array fails at the first length or write.
     */
    private final byte[] mContent;
    private String mContentType;
    private String mContentEncoding;

    public NxByteArrayEntity(final byte[] content, final String contentType) {
        mContent = content;
        mContentType = contentType;
    }

    @Override
    public long getContentLength() {
        return mContent.length;
    }

    @Override
    public NxConnectionHeader getContentType() {
        // Null when no content type was set, so callers must check before they read the header.
        return mContentType == null ? null : new NxConnectionHeader("Content-Type", mContentType);
    }

    @Override
    public void setContentType(final String contentType) {
        mContentType = contentType;
    }

    @Override
    public NxConnectionHeader getContentEncoding() {
        return mContentEncoding == null ? null : new NxConnectionHeader("Content-Encoding", mContentEncoding);
    }

    @Override
    public void setContentEncoding(final String contentEncoding) {
        mContentEncoding = contentEncoding;
    }

    @Override
    public InputStream getContent() {
        // Each call returns a new stream that starts at byte 0.
        return new ByteArrayInputStream(mContent);
    }

    @Override
    public void writeTo(final OutputStream outStream) throws IOException {
        outStream.write(mContent);
    }

    /** The content is in memory, so there is nothing to release. */
    @Override
    public void consumeContent() {
    }
}
