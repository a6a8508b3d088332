/*
 * Fetches the Google account's profile from the OAuth2 userinfo endpoint with an access token,
 * then keeps the email, display name and a stored photo key. getUserInfo drives the work: it calls
 * the inherited connect, asks a second worker for the name when it is missing, and downloads the
 * avatar through PhotoManager. The getters only return what the last call left in the fields.
 */
package com.brivirix.hd3.api.gsuite.legacy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.brivirix.hd3.domain.manager.PhotoManager;
import com.brivirix.hd3.domain.platform.cypher.SecureString;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class GmailUserInfoWorker extends Worker {

    private static final String TAG = "GmailUserInfo";

    /**
     * Built once and shared by all instances; if parsing had failed, sUrl would stay null.
     */
    private static URL sUrl = null;
    static {
        try {
            sUrl = new URL("https://www.googleapis.com/oauth2/v3/userinfo");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private String mEmailAddress;
    private String mDisplayName;
    private String mPhotoKey;

    private final PhotoManager photoManager;

    public GmailUserInfoWorker(Context context, PhotoManager photoManager) {
        super(context);
        this.photoManager = photoManager;
    }

    /**
     * Returns false for a null or empty token, a null response, or a profile without an email. A
     * missing name or a failed photo download still returns true. Fields are never cleared first,
     * so a call that sees no picture URL keeps the photo key from an earlier call.
     */
    public boolean getUserInfo(SecureString accessToken) {
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }
        JSONObject json = connect(sUrl, accessToken.toInsecureString());
        if (json == null) {
            return false;
        }

        mDisplayName = json.optString("name", null);
        mEmailAddress = json.optString("email", null);

        String avatarUrl = json.optString("picture", null);

        if (TextUtils.isEmpty(mEmailAddress)) {
            return false;
        }

        // Only an absent or empty name triggers the extra request, which reuses the same token.
        if (TextUtils.isEmpty(mDisplayName)) {
            mDisplayName = fetchDisplayName(mEmailAddress, accessToken.toInsecureString());
        }

        // download photo
        if (!TextUtils.isEmpty(avatarUrl)) {
            mPhotoKey = downloadPhoto(avatarUrl, mEmailAddress);
        }

        return true;
    }

    private String fetchDisplayName(final String emailAddress, final String accessToken) {
        GmailFetchDisplayNameWorker worker = new GmailFetchDisplayNameWorker(getContext(), accessToken, emailAddress);
        return worker.fetch();
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getPhotoKey() {
        return mPhotoKey;
    }

    @Override
    protected String getJobName() {
        return TAG;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    private static final int LIMIT_PHOTO_SIZE = 20480;

    /**
     * Reads the whole image into memory with 5-second connect and read timeouts, Base64-encodes it
     * and hands it to PhotoManager, returning the key that call produces. Any exception, or an
     * Error such as OutOfMemoryError, is printed and yields null.
     */
    private String downloadPhoto(final String photoUrl, final String email) {
        InputStream is = null;

        HttpURLConnection urlConnection = null;

        Context context = getContext();
        ByteArrayOutputStream baos = null;
        try {
            URL url = new URL(photoUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);

            is = new BufferedInputStream(urlConnection.getInputStream());
            baos = new ByteArrayOutputStream();
            IOUtils.copy(is, baos);
            baos.flush();
            return photoManager.updateAccountPhoto(mEmailAddress, Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT), true);

        } catch (final Exception e) {
            e.printStackTrace();

        } catch (final Error e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and the failure path; closeQuietly ignores null, so streams
            // that were never opened are skipped without error.
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(baos);

            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (final Exception e) {
                }
            }
        }
        return null;

    }
}
