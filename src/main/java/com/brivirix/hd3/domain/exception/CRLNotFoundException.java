/*
 * A checked exception with no state of its own; the no-argument form carries neither a message nor
 * a cause.
 */
package com.brivirix.hd3.domain.exception;

/**
 * No certificate revocation list could be had for a certificate: it names no distribution point,
 * or reading them failed (the cause).
 */
public class CRLNotFoundException extends Exception {

    public CRLNotFoundException() {
        super();
    }

    public CRLNotFoundException(Throwable cause) {
        super(cause);
    }
}
