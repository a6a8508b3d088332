/*
 * Checked exception with a message and an optional cause, holding no further state.
 */
package com.brivirix.hd3.domain.exception;

public class EASVersionException extends Exception {
    public static final long serialVersionUID = -1;

    public EASVersionException(final String message) {
        super(message);
    }

    // Can wrap another exception
    public EASVersionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
