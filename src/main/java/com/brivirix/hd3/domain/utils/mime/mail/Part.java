/*
 * Sets the contract that every message and body part keeps: a header block addressed by name,
 * where repeated names keep their order, plus one Body. Callers read headers through getHeader and
 * the getters, change them through addHeader, removeHeader and setHeader, and serialize the whole
 * part with writeTo. Every method can throw MessagingException, and writeTo can also pass on
 * IOException from the stream.
 */
package com.brivirix.hd3.domain.utils.mime.mail;

import com.brivirix.hd3.domain.exception.MessagingException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A message or one of its body parts: a header block and a body. Header values are kept as they
 * stand in the message (folded, encoded words undecoded); getContentType, getDisposition and
 * getContentId return them unfolded.
 */
public interface Part extends Fetchable {
    void addHeader(String name, String value) throws MessagingException;

    void removeHeader(String name) throws MessagingException;

    /**
     * Replaces every header of that name with one value.
     */
    void setHeader(String name, String value) throws MessagingException;

    /**
     * Returns every value of the header in order, or null when there is none.
     */
    String[] getHeader(String name) throws MessagingException;

    Body getBody() throws MessagingException;

    void setBody(Body body) throws MessagingException;

    /**
     * The Content-Type header, or "text/plain" when there is none.
     */
    String getContentType() throws MessagingException;

    /**
     * The content type without its parameters, in lower case, e.g. "multipart/mixed".
     */
    String getMimeType() throws MessagingException;

    boolean isMimeType(String mimeType) throws MessagingException;

    String getDisposition() throws MessagingException;

    /**
     * The Content-ID header without its angle brackets, or null.
     */
    String getContentId() throws MessagingException;

    int getSize() throws MessagingException;

    /**
     * Writes the header block, a blank line and the body in its transfer encoding.
     */
    void writeTo(OutputStream out) throws IOException, MessagingException;
}
