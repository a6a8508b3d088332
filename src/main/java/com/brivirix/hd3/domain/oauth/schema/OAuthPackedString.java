/*
 * Holds an OAuth account record (server type, email address, provider id, refresh token and token
 * expiry) as a PackedString with the OAuth type id. An instance is built from values, which
 * getBuilder serializes on first read, or wrapped around stored text or a parsed object. The
 * static updateRefreshToken rewrites the token and expiry in stored text, and
 * convertToJWTExpireTime produces an expiry in epoch seconds as text.
 */
package com.brivirix.hd3.domain.oauth.schema;

import com.brivirix.hd3.domain.oauth.IPackStringIdentity;
import com.brivirix.hd3.utils.PackedString;

import java.util.Map;

public class OAuthPackedString extends AbstractAuthPackedString
        implements IPackStringIdentity {
    private static final String TAG = "OAuthPackedString";
    /**
     * Known server type values; nothing in this class checks serverType against them.
     */
    public static final String SERVER_TYPE_OUTLOOK = "outlook";
    public static final String SERVER_TYPE_YAHOO = "yahoo";
    public static final String SERVER_TYPE_AOL = "aol";
    public static final String SERVER_TYPE_RENDAVAN = "rendavan";

    private static final String SERVER_TYPE = "SRVTY";
    private static final String EMAIL_ADDRESS = "EMADR";
    private static final String PROVIDER_ID = "RPVID";
    private static final String REFRESH_TOKEN = "RFTKN";
    private static final String EXPIRE = "TKEXP";

    /**
     * Read only by getBuilder; a record wrapped from stored data leaves them null.
     */
    private String serverType = null;
    private String emailAddress = null;
    private String providerId = null;
    private String refreshToken = null;
    private String expire = null;

    public OAuthPackedString() {
        this(null, null, null, null, null);
    }

    /**
     * Values are stored as given, expire as text, and are written out only when getBuilder runs
     * after construction has finished.
     */
    public OAuthPackedString(final String serverType, final String emailAddress,
            final String providerId,
            final String refreshToken, final String expire) {
        super();
        this.serverType = serverType;
        this.emailAddress = emailAddress;
        this.providerId = providerId;
        this.refreshToken = refreshToken;
        this.expire = expire;
    }

    public OAuthPackedString(final String packedStr) {
        super(packedStr);
    }

    public OAuthPackedString(final PackedString packedObj) {
        super(packedObj);
    }

    @Override
    protected PackedString.Builder getBuilder() {
        PackedString.Builder builder = new PackedString.Builder();
        builder.put(ID, "OAuthPackedString");
        builder.put(SERVER_TYPE, serverType);
        builder.put(EMAIL_ADDRESS, emailAddress);
        builder.put(PROVIDER_ID, providerId);
        builder.put(REFRESH_TOKEN, refreshToken);
        builder.put(EXPIRE, expire);
        return builder;
    }

    @Override
    public String getId() {
        return "OAuthPackedString";
    }

    /**
     * Each getter reads the parsed form, so on a value-built record the first call serializes and
     * parses it.
     */
    public String getServerType() {
        PackedString ps = getPackedString();
        return ps.get(SERVER_TYPE);
    }

    public String getEmailAddress() {
        PackedString ps = getPackedString();
        return ps.get(EMAIL_ADDRESS);
    }

    public String getProviderId() {
        PackedString ps = getPackedString();
        return ps.get(PROVIDER_ID);
    }

    public String getRefreshToken() {
        PackedString ps = getPackedString();
        return ps.get(REFRESH_TOKEN);
    }

    public String getExpire() {
        PackedString ps = getPackedString();
        return ps.get(EXPIRE);
    }

    public static String updateRefreshToken(String packedStr, String refreshToken,
            String expire) {
        // Overwrites the token and its expiry together and stamps the OAuth type id so the factory
        // resolves the result by id; other keys are kept.
        PackedString.Builder builder = new PackedString.Builder(packedStr);
        builder.put(REFRESH_TOKEN, refreshToken);
        builder.put(EXPIRE, expire);
        builder.put(ID, "OAuthPackedString");
        return builder.toString();
    }

    @Override
    public boolean isValid() {
        // getPackedString runs outside the try in isValid(PackedString), so its exceptions
        // propagate.
        PackedString ps = getPackedString();
        return isValid(ps);
    }

    @Override
    public boolean isValid(PackedString ps) {
        try {
            Map<String, String> map = ps.unpack();
            // All five keys must be present, unlike the ADAL check, which does not require the
            // refresh token.
            if (!map.containsKey(SERVER_TYPE) || !map.containsKey(EMAIL_ADDRESS) ||
                    !map.containsKey(PROVIDER_ID) ||
                    !map.containsKey(REFRESH_TOKEN) || !map.containsKey(EXPIRE)) {
                return false;
            }
        } catch (Exception ignorable) {
            ignorable.printStackTrace();
            return false;
        }

        return true;
    }

    // Absolute expiry in epoch seconds
    public static String convertToJWTExpireTime(long expireDuration) {
        // Milliseconds are truncated to whole seconds before the duration is added: at a clock of
        // 1,000,999 ms and a duration of 3600 the result is 1000 + 3600 = 4600.
        return String.valueOf((System.currentTimeMillis() / 1000L) + expireDuration);
    }
}
