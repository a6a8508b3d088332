/*
 * Contract for trading a refresh token, held as a SecureString, for a new AuthenticationResult
 * from an authority for a resource; it may fail with messaging or I/O errors.
 */
package com.brivirix.hd3.domain.oauth;

import android.content.Context;

import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.platform.cypher.SecureString;

import java.io.IOException;

public interface IOAuthRefreshTokenRequester {
    public AuthenticationResult requestRefresh(Context context, String authorityUrl,
                                               String resourceId, SecureString refreshToken)
            throws MessagingException, IOException;
}
