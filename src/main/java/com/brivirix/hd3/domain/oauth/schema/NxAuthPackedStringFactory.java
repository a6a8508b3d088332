/*
 * Turns a stored secure string into the matching record type, using the stored type id when there
 * is one and otherwise the key set the parsed data satisfies. It returns null for empty input or
 * when nothing matches.
 */
package com.brivirix.hd3.domain.oauth.schema;

import android.text.TextUtils;

import com.brivirix.hd3.domain.platform.cypher.SecureString;
import com.brivirix.hd3.utils.PackedString;

public class NxAuthPackedStringFactory {
    /**
     * Shared empty instances, used only for getId and for key checks that take the PackedString as
     * an argument.
     */
    private static final ADALAuthPackedString ADAL_AUTH = new ADALAuthPackedString();
    private static final OAuthPackedString OAUTH =  new OAuthPackedString();
    private static final NFALPackedString NFAL_AUTH =  new NFALPackedString();

    public AbstractAuthPackedString get(SecureString packedStr) {
        if (TextUtils.isEmpty(packedStr)) {
            return null;
        }

        // The secret is turned into a plain String here so it can be parsed.
        PackedString ps = new PackedString(packedStr.toInsecureString());
        String id = ps.get("AUPSID");

        // Without an explicit id, detect the type from the keys present
        if (id == null) {
            // Order matters: ADAL and OAuth need several keys while NFAL needs only the expiry
            // key, so the stricter checks run first.
            if (ADAL_AUTH.isValid(ps)) {
                return new ADALAuthPackedString(ps);
            } else if (OAUTH.isValid(ps)) {
                return new OAuthPackedString(ps);
            } else if (NFAL_AUTH.isValid(ps)) {
                return new NFALPackedString(ps);
            }
        } else {
            // Ids match case-insensitively; an unknown id returns null without falling back to key
            // detection.
            if (id.equalsIgnoreCase(ADAL_AUTH.getId())) {
                return new ADALAuthPackedString(ps);
            } else if (id.equalsIgnoreCase(OAUTH.getId())) {
                return new OAuthPackedString(ps);
            } else if (id.equalsIgnoreCase(NFAL_AUTH.getId())) {
                return new NFALPackedString(ps);
            }
        }

        return null;
    }
}
