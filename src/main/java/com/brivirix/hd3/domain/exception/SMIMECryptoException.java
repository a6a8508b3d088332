/*
 * Two constructors set a status along with a reason or a cause, and the third wraps a cause only.
 */
package com.brivirix.hd3.domain.exception;

import com.brivirix.hd3.domain.model.smime.SMIMEStatus;

/**
 * Signals an S/MIME crypto error, optionally carrying an S/MIME status.
 */
public final class SMIMECryptoException extends RuntimeException {

    /**
     * Stays null when the exception is built from a cause alone, so callers of getStatus must
     * handle null.
     */
    private SMIMEStatus status;

    public SMIMECryptoException(final SMIMEStatus status, final String reason) {
        super(reason);
        this.status = status;
    }

    public SMIMECryptoException(final SMIMEStatus status, final Exception cause) {
        super(cause);
        this.status = status;
    }

    public SMIMECryptoException(final Exception cause) {
        super(cause);
    }

    public SMIMEStatus getStatus() {
        return this.status;
    }
}
