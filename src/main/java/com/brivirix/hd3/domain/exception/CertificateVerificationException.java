/*
 * Checked exception with a message and an optional wrapped cause; the cause constructor takes only
 * an Exception, not any Throwable.
 */
package com.brivirix.hd3.domain.exception;

public class CertificateVerificationException extends Exception {

    public CertificateVerificationException(final String msg) {
        super(msg);
    }

    public CertificateVerificationException(final String msg,
            final Exception cause) {
        super(msg, cause);
    }
}
