/*
 * Immutable holder for one token record: a resource id, client id, authority URL, access and
 * refresh tokens, and an integer status. Every field is final and set once by the constructor, so
 * an instance never changes after it is created. The getters only return the stored values and do
 * no validation or null checks.
 */
package com.brivirix.hd3.domain.model;

public class ADALInfo {
    private final String resourceId;
    private final String clientId;
    private final String authorityUrl;
    private final String accessToken;
    private final String refreshToken;
    private final int status;

    public ADALInfo(String resourceId, String clientId, String authorityUrl, String accessToken, String refreshToken, int status) {
        this.resourceId = resourceId;
        this.clientId = clientId;
        this.authorityUrl = authorityUrl;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.status = status;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAuthorityUrl() {
        return authorityUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getStatus() {
        return status;
    }
}
