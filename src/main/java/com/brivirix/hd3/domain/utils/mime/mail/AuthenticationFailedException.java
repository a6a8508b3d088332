/*
 * A MessagingException for authentication failures, carrying a fixed exception type alongside its
 * message.
 */
package com.brivirix.hd3.domain.utils.mime.mail;

import com.brivirix.hd3.domain.exception.MessagingException;

public class AuthenticationFailedException extends MessagingException {
    public static final long serialVersionUID = -1L;

    /**
     * Always exception type 5, the authentication failure type.
     */
    public AuthenticationFailedException(String message) {
        super(5, message);
    }
}
