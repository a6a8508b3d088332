/*
 * Unchecked exception with only a message, so callers need not declare or catch it.
 */
package com.brivirix.hd3.domain.exception;

public class InvalidRequestException extends RuntimeException {

    private static final long serialVersionUID = 3375905400826577572L;

    public InvalidRequestException(final String msg) {
        super(msg);
    }

}
