/*
 * Checked exception that carries only a message, with no cause or extra fields.
 */
package com.brivirix.hd3.domain.oauth.schema;

public class ResourceAuthenticationChallengeException extends Exception {
    public ResourceAuthenticationChallengeException(String message) {
        super(message);
    }
}
