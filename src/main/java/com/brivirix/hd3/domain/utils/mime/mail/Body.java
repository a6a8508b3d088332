package com.brivirix.hd3.domain.utils.mime.mail;

import com.brivirix.hd3.domain.exception.MessagingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A body is read through getInputStream or written through writeTo. getEncoding names the transfer
 * encoding that writeTo produces.
 */
public interface Body {
    InputStream getInputStream() throws MessagingException;

    /**
     * This may consume the body. BinaryTempFileBody deletes its file here, so no further read or
     * write can follow.
     */
    void writeTo(OutputStream out) throws IOException, MessagingException;

    /**
     * Returns the MIME transfer encoding of the body content, e.g. "base64".
     */
    String getEncoding();

}
