/*
 * Messaging exception for certificate validation failures; both constructors pass the fixed type
 * code 10, with or without a cause.
 */
package com.brivirix.hd3.domain.utils.mime.mail;

import com.brivirix.hd3.domain.exception.MessagingException;

public class CertificateValidationException extends MessagingException {
    public static final long serialVersionUID = -1L;

    public CertificateValidationException(String message) {
        super(10, message);
    }

    public CertificateValidationException(String message, Throwable throwable) {
        super(10, message, throwable);
    }
}
