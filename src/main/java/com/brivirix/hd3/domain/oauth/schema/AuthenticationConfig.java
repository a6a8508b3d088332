/*
 * Holds the authority URL, resource, client id and redirect URI in final fields, plus a host name
 * derived on demand from the resource.
 */
package com.brivirix.hd3.domain.oauth.schema;

import java.net.URI;

public abstract class AuthenticationConfig implements IAuthConfigGetter {
    private final String authorityUrl;
    private final String resourceId;
    private final String clientId;
    private final String redirectUri;
    /**
     * Cache for getHost; it stays null until a lookup yields a host.
     */
    private String host;

    public AuthenticationConfig(final String authorityUrl, final String resourceId, final String clientId,
            final String redirectUri) {
        this.authorityUrl = authorityUrl;
        this.resourceId = resourceId;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        host = null;
    }

    @Override
    public String getAuthorityUrl() {
        return authorityUrl;
    }

    @Override
    public String getResourceId() {
        return resourceId;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public String getRedirectUri() {
        return redirectUri;
    }

    @Override
    public String getHost() {
        if (host == null) {
            try {
                URI uri = new URI(resourceId);
                host = uri.getHost();
            } catch (Exception ignore) {}
        }

        return host;
    }

    @Override
    public String toString() {
        // Leaves out the host, which may not have been computed yet.
        StringBuffer sb = new StringBuffer();
        sb.append("AuthenticationConfig[");
        sb.append("AuthorityUrl:").append(authorityUrl).append(",");
        sb.append("ResourceId:").append(resourceId).append(",");
        sb.append("ClientId:").append(clientId).append(",");
        sb.append("RedirectUri:").append(redirectUri);
        sb.append("]");

        return sb.toString();
    }
}
