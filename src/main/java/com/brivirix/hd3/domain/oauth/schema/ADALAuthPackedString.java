/*
 * Holds an ADAL sign-in record (authority URL, resource, client id, user id and refresh token) as
 * a PackedString under short keys. It is built either from those values, which getBuilder writes
 * together with the type id, or from an existing packed string or object, whose keys the getters
 * read through the form the base class caches. The static updateRefreshToken edits serialized text
 * without building an instance, and isValid checks the keys the factory uses to recognize this
 * type.
 */
package com.brivirix.hd3.domain.oauth.schema;

import com.brivirix.hd3.domain.oauth.IPackStringIdentity;
import com.brivirix.hd3.utils.PackedString;

import java.util.Map;

public class ADALAuthPackedString extends AbstractAuthPackedString
        implements IPackStringIdentity {
    private static final String TAG = "ADALAuthPackedString";
    /**
     * REFRESH_TOKEN uses the same key text as OAuthPackedString; the other keys here are what tell
     * the two types apart.
     */
    private static final String AUTHORITY_URL = "AUTHURL";
    private static final String RESOURCE_ID = "RESIS";
    private static final String CLIENT_ID = "CLID";
    private static final String USER_ID = "USRID";
    private static final String REFRESH_TOKEN = "RFTKN";

    /**
     * Read only by getBuilder, for an instance built from values; an instance wrapped around a
     * string or PackedString leaves them null and reads through getPackedString instead.
     */
    private String authorityUrl = null;
    private String resourceId = null;
    private String clientId = null;
    private String userId = null;
    private String refreshToken = null;

    /**
     * An empty record with all fields null; the factory keeps one only to call getId and
     * isValid(PackedString), which ignore these fields.
     */
    public ADALAuthPackedString() {
        this(null, null, null, null, null);
    }

    public ADALAuthPackedString(final String authorityUrl, final String resourceId, final String clientId,
            final String userId, final String refreshToken) {
        super();
        this.authorityUrl = authorityUrl;
        this.resourceId = resourceId;
        this.clientId = clientId;
        this.userId = userId;
        this.refreshToken = refreshToken;
    }

    public ADALAuthPackedString(final String packedStr) {
        super(packedStr);
    }

    public ADALAuthPackedString(final PackedString packedObj) {
        super(packedObj);
    }

    /**
     * The base class calls this lazily, after construction, so the fields assigned in the
     * constructor are set by then. The ID value equals getId, which is what the factory compares
     * when it reads the record back.
     */
    @Override
    protected PackedString.Builder getBuilder() {
        PackedString.Builder builder = new PackedString.Builder();
        builder.put(ID, "ADALAuthPackedString");
        builder.put(AUTHORITY_URL, authorityUrl);
        builder.put(RESOURCE_ID, resourceId);
        builder.put(CLIENT_ID, clientId);
        builder.put(USER_ID, userId);
        builder.put(REFRESH_TOKEN, refreshToken);
        return builder;
    }

    @Override
    public String getId() {
        return "ADALAuthPackedString";
    }

    /**
     * Each getter reads the parsed form, so on a value-built record the first call serializes
     * through getBuilder and parses the result.
     */
    public String getAuthorityUrl() {
        PackedString ps = getPackedString();
        return ps.get(AUTHORITY_URL);
    }

    public String getResourceId() {
        PackedString ps = getPackedString();
        return ps.get(RESOURCE_ID);
    }

    public String getClientId() {
        PackedString ps = getPackedString();
        return ps.get(CLIENT_ID);
    }

    public String getUserId() {
        PackedString ps = getPackedString();
        return ps.get(USER_ID);
    }

    public String getRefreshToken() {
        PackedString ps = getPackedString();
        return ps.get(REFRESH_TOKEN);
    }

    /**
     * Parses packedStr, overwrites the refresh token and stamps the ADAL type id so the factory
     * resolves the result by id; other keys are carried over.
     */
    public static String updateRefreshToken(String packedStr, String refreshToken) {
        PackedString.Builder builder = new PackedString.Builder(packedStr);
        builder.put(REFRESH_TOKEN, refreshToken);
        builder.put(ID, "ADALAuthPackedString");
        return builder.toString();
    }

    @Override
    public boolean isValid() {
        try {
            PackedString ps = getPackedString();
            Map<String, String> map = ps.unpack();
            // The refresh token is not required, so a record without one still passes; any
            // exception while getting or unpacking counts as invalid instead of propagating.
            if (!map.containsKey(AUTHORITY_URL) ||
                    !map.containsKey(RESOURCE_ID) ||
                    !map.containsKey(CLIENT_ID) ||
                    !map.containsKey(USER_ID)) {
                return false;
            }
        } catch (Exception ignorable) {
            return false;
        }

        return true;
    }

    /**
     * Applies the same key rule to a caller-supplied PackedString without touching this instance's
     * state, which lets the factory call it on a shared empty instance.
     */
    @Override
    public boolean isValid(PackedString ps) {
        try {
            Map<String, String> map = ps.unpack();
            if (!map.containsKey(AUTHORITY_URL) ||
                    !map.containsKey(RESOURCE_ID) ||
                    !map.containsKey(CLIENT_ID) ||
                    !map.containsKey(USER_ID)) {
                return false;
            }
        } catch (Exception ignorable) {
            ignorable.printStackTrace();
            return false;
        }

        return true;
    }
}
