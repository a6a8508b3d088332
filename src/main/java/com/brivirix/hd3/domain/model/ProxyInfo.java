/*
 * Parses proxy settings from a JSON string into a host, a port and an account scope. createProxy
 * is the only way to get an instance, and it returns null when the input is empty or parsing
 * fails. validate checks only that the text parses as a JSON object.
 */
package com.brivirix.hd3.domain.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProxyInfo {

    private static final String SERVER_ADDRESS = "ServerAddress";
    private static final String SERVER_PORT = "ServerPort";
    private static final String APPLY_TO_ACCOUNT = "ApplyToAccount";

    /**
     * NONE is null, so every createProxy result must be null-checked.
     */
    public static final ProxyInfo NONE = null;

    private String host;
    private int port;
    private ApplyToAccount applyToAccount;

    public enum ApplyToAccount {
        PRIMARY,
        ALL
    }

    /**
     * A missing address gives an empty host through optString. A missing or non-numeric port makes
     * getInt throw JSONException.
     */
    private ProxyInfo(final JSONObject object) throws JSONException {
        host = object.optString(SERVER_ADDRESS);
        port = object.getInt(SERVER_PORT);
        // A missing scope defaults to 1. Only 2 selects ALL; any other value, such as 3, gives
        // PRIMARY.
        final int value = object.optInt(APPLY_TO_ACCOUNT, 1);
        applyToAccount = ApplyToAccount.PRIMARY;
        if (value == 2) {
            applyToAccount = ApplyToAccount.ALL;
        }
    }

    /**
     * Null or empty input returns NONE without trying to parse.
     */
    public static ProxyInfo createProxy(final String proxyJson) {
        ProxyInfo result = NONE;
        if (!TextUtils.isEmpty(proxyJson)) {
            try {
                final JSONObject jsonObject = new JSONObject(proxyJson);
                result = new ProxyInfo(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                result = NONE;
            }
        }
        return result;
    }

    /**
     * Returns true for any string that parses as a JSON object, even without ServerPort. So "{}"
     * validates, yet createProxy returns null for it.
     */
    public static boolean validate(final String proxyJson) {
        try {
            if (TextUtils.isEmpty(proxyJson)) {
                return false;
            }

            final JSONObject jsonObject = new JSONObject(proxyJson);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public int getPort() {
        return port;
    }

    public String getHost() {
        return host;
    }

    public ApplyToAccount getApplyToAccount() {
        return applyToAccount;
    }
}
