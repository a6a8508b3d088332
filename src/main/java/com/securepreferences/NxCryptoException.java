/*
 * Checked exception with a message, a wrapped cause, or both; thrown by the preference store.
 */
package com.securepreferences;

public class NxCryptoException extends Exception {

    public NxCryptoException(Exception cause) {
        super(cause);
    }

    public NxCryptoException(String message) {
        super(message);
    }

    public NxCryptoException(String message, Exception cause) {
        super(message, cause);
    }
}
