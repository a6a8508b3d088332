/*
 * Reads the signed-in user's profile from the OAuth2 userinfo endpoint and keeps the name, email
 * and a stored photo key in fields for the getters. getUserInfo must run and succeed first: it
 * sends a GET with the token through the inherited connect. When the profile has no name, it falls
 * back to GmailFetchDisplayNameWorker. It then downloads the picture URL so PhotoManager can store
 * it. mPhotoKey is assigned only when a picture is present, so otherwise it keeps any earlier
 * value.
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

/**
 * Get more information for account.
 */


public class GmailUserInfoWorker extends Worker {
    private final static String TAG = "GmailUserInfo";
    private static URL sUrl;
    private String mDisplayName;
    private String mEmailAddress;
    private String mPhotoKey;
    /**
     * Supplied by the caller and used only to store the downloaded photo.
     */
    private final PhotoManager photoManager;

    static {
        sUrl = null;
        try {
            sUrl = new URL("https://www.googleapis.com/oauth2/v3/userinfo");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public GmailUserInfoWorker(Context context, PhotoManager photoManager) {
        super(context);

        this.photoManager = photoManager;
    }

    /**
     * Returns false for an empty token, no JSON response or a missing email. The name fallback and
     * the photo download run only after the email is known, and their failures still leave the
     * result true.
     */
    public boolean getUserInfo(SecureString accessToken) {
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }
        final JSONObject result = connect(sUrl, accessToken.toInsecureString());
        if (result == null) {
            return false;
        }

        mDisplayName = result.optString("name", null);
        mEmailAddress = result.optString("email", null);
        final String photo = result.optString("picture", null);

        if (TextUtils.isEmpty(mEmailAddress)) {
            return false;
        }

        if (TextUtils.isEmpty(mDisplayName)) {
            // An empty name triggers a second request to the send-as settings, which matches this
            // email case-insensitively; the result may still be null.
            mDisplayName = fetchDisplayName(mEmailAddress, accessToken.toInsecureString());
        }

        if (!TextUtils.isEmpty(photo)) {
            mPhotoKey = downloadPhoto(photo, mEmailAddress);
        }

        return true;
    }

    private String fetchDisplayName(final String emailAddress, final String accessToken) {
        final GmailFetchDisplayNameWorker fetchDisplayNameWorker = new GmailFetchDisplayNameWorker(
                getContext(), accessToken, emailAddress);

        return fetchDisplayNameWorker.fetch();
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

    /**
     * Account photo image download.
     */
    private static final int LIMIT_PHOTO_SIZE = 20480;

    /**
     * Fetches the image with a plain GET that carries no access token, using 5-second connect and
     * read timeouts. It buffers the whole body in memory, Base64-encodes it with DEFAULT flags and
     * hands it to PhotoManager keyed by mEmailAddress, returning whatever key comes back.
     * Exceptions and Errors, such as running out of memory while buffering, are caught and give
     * null.
     */
    private String downloadPhoto(final String photoUrl,
                                 final String email) {
        HttpURLConnection connection = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        final Context context = getContext();

        try {
            final URL url = new URL(photoUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            is = new BufferedInputStream(connection.getInputStream());
            baos = new ByteArrayOutputStream();
            IOUtils.copy(is, baos);
            baos.flush();

            return photoManager.updateAccountPhoto(mEmailAddress,
                    Base64.encodeToString(baos.toByteArray(), 0));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            // Streams are closed quietly and the disconnect is guarded, so cleanup never throws
            // over the return value.
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(baos);

            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception ignore) {
            }
        }

        return null;
    }
}
