/*
 * Looks up the display name of one Gmail address by reading the account's send-as settings list
 * with a caller-supplied access token. The constructor stores the token and address, fetch sends a
 * GET through the inherited connect to the shared static endpoint, and parseJson walks the
 * returned sendAs array for the entry whose address matches. Null comes back when the request
 * yields no JSON, the array is absent or malformed, or no entry matches.
 */
package com.brivirix.hd3.api.gsuite.legacy;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public class GmailFetchDisplayNameWorker extends Worker {
    private final static String TAG = "GmailFetchDisplayNameWorker";

    private final static String ELEMENT_SEND_AS = "sendAs";
    private final static String ELEMENT_SEND_AS_EMAIL = "sendAsEmail";
    private final static String ELEMENT_DISPLAY_NAME = "displayName";
    private final static String ELEMENT_REPLY_TO_ADDRESS = "replyToAddress";
    private final static String ELEMENT_SIGNATURE = "signature";
    private final static String ELEMENT_IS_PRIMARY = "isPrimary";
    private final static String ELEMENT_IS_DEFAULT = "isDefault";
    private final static String ELEMENT_TREAT_AS_ALIAS = "treatAsAlias";
    private final static String ELEMENT_VERIFICATION_STATUS = "verificationStatus";

    private static String sUrlStr = "https://www.googleapis.com/gmail/v1/users/me/settings/sendAs";
    private static URL sUrl;
    private final String mEmailAddress;
    private final String mAccessToken;

    static {
        sUrl = null;
        try {
            // Resolved once when the class loads; if parsing fails, the stack trace is printed and
            // sUrl stays null.
            sUrl = new URL(sUrlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public GmailFetchDisplayNameWorker(Context context, final String accessToken, final String emailAddress) {
        super(context);
        mEmailAddress = emailAddress;
        mAccessToken = accessToken;
    }

    public String fetch() {
        final JSONObject result = connect(sUrl, mAccessToken);
        if (result == null) {
            return null;
        }

        return parseJson(result);
    }

    private String parseJson(final JSONObject result) {
        try {
            // A missing sendAs key throws inside the try, so it ends in the catch and the method
            // returns null.
            final JSONArray sendAsElements = result.getJSONArray(ELEMENT_SEND_AS);
            if (sendAsElements == null) {
                return null;
            }

            final int count = sendAsElements.length();
            for (int i = 0; i < count; i++) {
                final JSONObject sendAs = (JSONObject) sendAsElements.get(i);
                final String sendAsEmail = sendAs.optString(ELEMENT_SEND_AS_EMAIL, null);
                final String displayName = sendAs.optString(ELEMENT_DISPLAY_NAME, null);
                final String replyToAddress = sendAs.optString(ELEMENT_REPLY_TO_ADDRESS, null);
                final String signature = sendAs.optString(ELEMENT_SIGNATURE, null);
                // The comparison ignores letter case, so addresses that differ only in
                // capitalisation match. The first matching entry wins, and its displayName may
                // itself be null when that field is absent.
                if (StringsKt.equals(sendAsEmail, mEmailAddress, true)) {
                    return displayName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected String getJobName() {
        return TAG;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }
}
