/*
 * Checked exception carrying only a message string.
 */
package com.brivirix.hd3.domain.exception;

public class InvalidUriException extends Exception {

    public InvalidUriException(final String msg) {
        super(msg);
    }
}
