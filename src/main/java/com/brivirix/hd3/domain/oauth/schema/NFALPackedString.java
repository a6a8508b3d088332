/*
 * Holds a record with a provider expiry value, serialized as a PackedString with the NFAL type id.
 * It is built from a long expiry, or wrapped around an existing packed string or object. Validity
 * needs only the expiry key, so this is the loosest of the record checks.
 */
package com.brivirix.hd3.domain.oauth.schema;

import com.brivirix.hd3.domain.oauth.IPackStringIdentity;
import com.brivirix.hd3.utils.PackedString;

import java.util.Map;

public class NFALPackedString extends AbstractAuthPackedString
        implements IPackStringIdentity {
    private static final String TAG = "NFALPackedString";

    private static final String PROVIDER_EXPIRE = "EXP";
    private String providerExpire = null;

    public NFALPackedString() {
        // The expiry defaults to 0, stored as the text 0.
        this(0L);
    }

    public NFALPackedString(final long providerExpire) {
        super();
        // The long is kept as decimal text, for example 3600 becomes 3600, and is written out only
        // when getBuilder runs.
        this.providerExpire = String.valueOf(providerExpire);
    }

    public NFALPackedString(final String packedStr) {
        super(packedStr);
    }

    public NFALPackedString(final PackedString packedObj) {
        super(packedObj);
    }

    @Override
    protected PackedString.Builder getBuilder() {
        PackedString.Builder builder = new PackedString.Builder();
        builder.put(ID, "NFALPackedString");
        builder.put(PROVIDER_EXPIRE, providerExpire);
        return builder;
    }

    @Override
    public String getId() {
        return "NFALPackedString";
    }

    public String getProviderExpire() {
        PackedString ps = getPackedString();
        return ps.get(PROVIDER_EXPIRE);
    }

    public static String updateRefreshToken(String packedStr, String providerExpire) {
        // Replaces only the expiry key in packedStr and stamps the NFAL type id; other keys are
        // kept.
        PackedString.Builder builder = new PackedString.Builder(packedStr);
        builder.put(PROVIDER_EXPIRE, providerExpire);
        builder.put(ID, "NFALPackedString");
        return builder.toString();
    }

    @Override
    public boolean isValid() {
        // getPackedString runs outside the try in isValid(PackedString), so its exceptions
        // propagate instead of returning false.
        PackedString ps = getPackedString();
        return isValid(ps);
    }

    @Override
    public boolean isValid(PackedString ps) {
        try {
            Map<String, String> map = ps.unpack();
            // Only the presence of the expiry key counts, whatever its value; the factory tries
            // this check last for that reason.
            if (map.containsKey(PROVIDER_EXPIRE)) {
                return true;
            }
        } catch (Exception ignorable) {
            ignorable.printStackTrace();
            return false;
        }

        return false;
    }
}
