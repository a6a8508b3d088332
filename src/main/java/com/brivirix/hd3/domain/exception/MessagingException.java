/*
 * A checked exception that adds one integer type to a message and a cause. Every constructor
 * delegates to the three-argument one, and the two forms without a type set it to 0.
 */
package com.brivirix.hd3.domain.exception;

/**
 * A failure while talking to a mail server or handling a message. The exception type is a number
 * that callers branch on (0 when none is given; for example 1 for an I/O error, 5 when
 * authentication is required, 10 for a certificate that fails validation, 110 for a negative
 * IMAP response).
 */
public class MessagingException extends Exception {
    public static final long serialVersionUID = -1L;

    /**
     * Protected, so subclasses can read and set it directly.
     */
    protected int mExceptionType;

    public MessagingException(String message) {
        this(0, message, null);
    }

    public MessagingException(String message, Throwable throwable) {
        this(0, message, throwable);
    }

    public MessagingException(int exceptionType, String message) {
        this(exceptionType, message, null);
    }

    public MessagingException(int exceptionType, String message, Throwable throwable) {
        super(message, throwable);
        mExceptionType = exceptionType;
    }

    public int getExceptionType() {
        return mExceptionType;
    }
}
