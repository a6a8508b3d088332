/*
 * Splits a dot-separated token into segments and decodes each with Android Base64, keeping the
 * first two as JSONObjects and the third as raw signature bytes. Call decode() once after
 * construction, then read claims with get().
 */
package com.brivirix.hd3.domain.adal;

import android.util.Base64;

import com.brivirix.hd3.LogTimber;

import org.json.JSONObject;

public class NxJWTDecoder {

    private class JWT {
        JSONObject[] data = {null, null};
        byte[] signature = null;
    }

    private final String token;
    private JWT jwt = new JWT();

    public NxJWTDecoder(final String token) {
        this.token = token;
    }

    public NxJWTDecoder decode() {
        int base64flag = Base64.NO_WRAP;

        // The URL_SAFE alphabet is added only when the token contains '-' or '_'; otherwise the
        // standard alphabet is used.
        if (token.contains("-") || token.contains("_")) {
            base64flag |= Base64.URL_SAFE;
        }

        // A limit of -1 keeps trailing empty segments, so "a.b." yields three parts.
        String[] encoded = token.split("\\.", -1);
        byte[] decodedBin = null;

        for (int i = 0; i < encoded.length; i++) {
            try {
                decodedBin = Base64.decode(encoded[i], base64flag);

                // The first two segments are parsed as JSON only when they start with this prefix;
                // otherwise their slot stays null.
                if ((i < 2) && encoded[i].startsWith("eyJ")) {
                    String decoded = new String(decodedBin);
                    jwt.data[i] = new JSONObject(decoded);
                } else if (i == 2) {
                    jwt.signature = decodedBin;
                }
            } catch (Exception ignorable) {
                LogTimber.tag("JWT").v("base64 decode failed. [%s]", encoded[i]);
                ignorable.printStackTrace();
            }
        }

        return this;
    }

    public String get(final String key) {
        String value = null;

        if (jwt.data != null) {
            // Later segments overwrite earlier ones, and optString returns "" for a missing key.
            // So a claim present only in the header yields "" once the payload exists, and the
            // result is null only when both slots are null.
            for (JSONObject json : jwt.data) {
                try {
                    if (json != null) {
                        value = json.optString(key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
}
