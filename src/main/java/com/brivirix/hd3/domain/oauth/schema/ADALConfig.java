/*
 * Builds ADAL authentication settings: a default set, or custom ones whose authority and resource
 * come from a server URL or a stored ADAL record, while client id and redirect URI come from the
 * MSAL configuration in both custom paths.
 */
package com.brivirix.hd3.domain.oauth.schema;

import com.brivirix.hd3.domain.model.MSALConfig;

import java.net.URI;

public class ADALConfig extends AuthenticationConfig {
    public static ADALConfig DEFAULT = new ADALConfig("https://login.microsoftonline.com/common/oauth2/v2.0/authorize",
            "https://outlook.office365.com/", "YOUR_CLIENT_ID",
            "http://localhost");

    public ADALConfig(final String authorityUrl, final String resourceId, final String clientId,
            final String redirectUri) {
        super(authorityUrl, resourceId, clientId, redirectUri);
    }

    /**
     * The resource is derived from serverUrl, so a URL that cannot be parsed yields a config whose
     * resource is null instead of an exception.
     */
    public static ADALConfig getCustomConfig(final String authorityUrl, final String serverUrl, MSALConfig msalConfig) {
        String resourceId = getResourceIdFrom(serverUrl);
        return new ADALConfig(authorityUrl, resourceId,
                msalConfig.getClientId(),
                msalConfig.getRedirectUrl());
    }

    public static ADALConfig getCustomConfig(final ADALAuthPackedString packedString, MSALConfig msalConfig) {
        return new ADALConfig(packedString.getAuthorityUrl(), packedString.getResourceId(),
                msalConfig.getClientId(),
                msalConfig.getRedirectUrl());
    }

    // Reduces the server URL to "scheme://host/"
    private static String getResourceIdFrom(final String serverUrl) {
        try {
            URI uri = new URI(serverUrl);
            StringBuffer sb = new StringBuffer();
            sb.append(uri.getScheme()).append("://");
            sb.append(uri.getHost()).append("/");
            return sb.toString();
        } catch (Exception ignoreable) {
        }

        return null;
    }
}
