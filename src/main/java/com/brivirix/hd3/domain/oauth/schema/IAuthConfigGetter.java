/*
 * Read-only view of authority, resource, client, redirect URI and host settings.
 */
package com.brivirix.hd3.domain.oauth.schema;

public interface IAuthConfigGetter {
    String getAuthorityUrl();
    String getResourceId();
    String getClientId();
    String getRedirectUri();
    String getHost();
}
