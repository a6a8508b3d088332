/*
 * Checked exception with a message and a boolean that isRevoked returns as given, telling revoked
 * apart from expired.
 */
package com.brivirix.hd3.domain.exception;

public class RevokedOrExpiredCertificateException extends Exception {

    private final boolean revoked;

    public RevokedOrExpiredCertificateException(final String msg, final boolean revoked) {
        super(msg);
        this.revoked = revoked;
    }

    public boolean isRevoked() {
        return revoked;
    }
}
