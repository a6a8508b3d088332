/*
 * Immutable token record holding a table name, the authority, resource, client and user ids, and
 * the access and refresh tokens. It is built either from seven explicit strings or from a table
 * name, an access token and an ADALAuthPackedString that supplies the other five values. The
 * fields are public and final, so callers read them directly.
 */
package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.oauth.schema.ADALAuthPackedString;

public class ADALTokenInfo {
    public final String tableName;
    public final String authority;
    public final String resourceId;
    public final String clientId;
    public final String userId;
    public final String accessToken;
    public final String refreshToken;

    public ADALTokenInfo(String tableName, String authority, String resourceId, String clientId, String userId, String accessToken, String refreshToken) {
        this.tableName = tableName;
        this.authority = authority;
        this.resourceId = resourceId;
        this.clientId = clientId;
        this.userId = userId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    /**
     * Copies the authority, resource, client, user and refresh token out of authPacked when the
     * object is built, so later changes to authPacked are not seen. authPacked must be non-null,
     * or the first getter call throws NullPointerException.
     */
    public ADALTokenInfo(String tableName, String accessToken, ADALAuthPackedString authPacked) {
        this.tableName = tableName;
        this.authority = authPacked.getAuthorityUrl();
        this.resourceId = authPacked.getResourceId();
        this.clientId = authPacked.getClientId();
        this.userId = authPacked.getUserId();
        this.accessToken = accessToken;
        this.refreshToken = authPacked.getRefreshToken();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ADALTokenInfo[");
        sb.append("tableName:").append(tableName).append(", ");
        sb.append("authority:").append(authority).append(", ");
        sb.append("resourceId:").append(resourceId).append(", ");
        sb.append("clientId:").append(clientId).append(", ");
        sb.append("userId:").append(userId).append(", ");
        sb.append("accessToken:{").append(accessToken).append("}, ");
        sb.append("refreshToken:{").append(refreshToken).append("}");
        sb.append("]");
        return sb.toString();
    }
}
