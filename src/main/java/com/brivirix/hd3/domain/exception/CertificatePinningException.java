/*
 * Checked exception that carries only a message text, with no cause or extra state.
 */
package com.brivirix.hd3.domain.exception;

public class CertificatePinningException extends Exception {

    public CertificatePinningException(String message) {
        super(message);
    }
}
