/*
 * Messaging exception for authentication being required; it passes a type code to
 * MessagingException.
 */
package com.brivirix.hd3.domain.utils.mime.mail;

import com.brivirix.hd3.domain.exception.MessagingException;

public class AuthenticationRequiredException extends MessagingException {
    public static final long serialVersionUID = -1L;

    public AuthenticationRequiredException(String message) {
        // Both constructors without a type argument use code 5; the two-argument int constructor
        // lets callers pick another.
        super(5, message);
    }

    public AuthenticationRequiredException(int exceptionType,String message) {
        super(exceptionType, message);
    }

    public AuthenticationRequiredException(String message, Throwable throwable) {
        super(5, message, throwable);
    }
}
