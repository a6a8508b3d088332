/*
 * Contract for asking an authority for access to a resource, returning an AuthenticationResult or
 * failing with MessagingException.
 */
package com.brivirix.hd3.domain.oauth;

import android.content.Context;

import com.brivirix.hd3.domain.exception.MessagingException;

public interface IOAuthAccessTokenRequester {
    public AuthenticationResult requestAccess(final Context context, final String authorityUrl, final String resourceId)
            throws MessagingException;
}
