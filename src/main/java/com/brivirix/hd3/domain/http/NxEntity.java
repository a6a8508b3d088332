package com.brivirix.hd3.domain.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstraction over a request or response body. Callers must allow for an unknown length and a null
 * type or encoding.
 */
public abstract class NxEntity {

    /**
     * Returns the length of the content, if known.
     *
     * @return the number of bytes of the content, or a negative number if unknown.
     */
    public abstract long getContentLength();

    /**
     * Returns the Content-Type of the content, if known.
     *
     * @return the Content-Type header for this entity, or {@code null} if the
     *         content type is unknown
     */
    public abstract NxConnectionHeader getContentType();

    public abstract void setContentType(final String contentType);

    /**
     * Returns the Content-Encoding of the content, if known.
     *
     * @return the Content-Encoding Header, or
     *    {@code null} if the content encoding is unknown
     */
    public abstract NxConnectionHeader getContentEncoding();

    public abstract void setContentEncoding(final String contentEncoding);

    /**
     * Obtains a content stream.
     *
     * @return a stream of which {@link InputStream#read(byte[])} can be called successively.
     */
    public abstract InputStream getContent() throws IOException;

    /**
     * Writes the output stream.
     *
     * @param outStream the output stream.
     * @throws IOException on I/O errors.
     */
    public abstract void writeTo(final OutputStream outStream) throws IOException;

    public abstract void consumeContent() throws IOException;
}
