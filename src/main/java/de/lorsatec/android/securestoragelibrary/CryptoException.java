/*
 * Checked exception built from a message, optionally with the throwable that caused it.
 */
package de.lorsatec.android.securestoragelibrary;

public class CryptoException extends Exception {
    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }

    public CryptoException(String message) {
        super(message);
    }
}
