/*
 * Retrieves the user's profile from an injected user-info URL with a bearer token, keeping name,
 * email address and an optional photo key. getUserInfo gets parsed JSON or null from
 * Worker.connect and checks for an email address. When profile_images holds an image128 URL,
 * downloadPhoto fetches the image and PhotoManager stores it. Callers check the boolean result
 * before using the getters.
 */
package com.brivirix.hd3.api.imap.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.domain.manager.PhotoManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class YahooUserInfoWorker extends Worker {

    private static final String TAG = "YahooUserInfoWorker";

    /**
     * Endpoint queried by getUserInfo, fixed for this instance.
     */
    private final URL url;
    private final PhotoManager photoManager;

    /**
     * Constructor of this class.
     *
     * @param context A context.
     */
    public YahooUserInfoWorker(Context context, URL url, PhotoManager photoManager) {
        super(context);

        this.url = url;
        this.photoManager = photoManager;
    }

    /**
     * These keep their earlier values when a call returns before reading the JSON, since nothing
     * clears them first.
     */
    private String mDisplayName;
    private String mEmailAddress;
    private String mPhotoKey;

    /**
     * Get user info
     *
     * @param accessToken This field is OAuth2AccessToken.
     * @return Whether the acquisition of the information is successful
     */
    public boolean getUserInfo(String accessToken) {
        // No request is made for a null or empty token.
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        // connect swallows network and JSON errors and returns null, so this null check is the
        // only failure signal.
        JSONObject rsult = connect(url, accessToken);

        LogTimber.v("userInfo json = ", rsult);

        if (rsult == null) {
            return false;
        }

        // The null fallback turns missing keys into null rather than an empty string.
        mDisplayName = rsult.optString("name", null);
        mEmailAddress = rsult.optString("email", null);
        JSONObject photoJson = rsult.optJSONObject("profile_images");

        // Missing email fails the call even though mDisplayName has already been replaced.
        if (TextUtils.isEmpty(mEmailAddress)) {
            return false;
        }

        // Stays null when profile_images is absent or lacks image128, so no download happens.
        String photoUrl = null;
        if (photoJson != null) {
            photoUrl = photoJson.optString("image128", null);
        }

        if (!TextUtils.isEmpty(photoUrl)) {
            // download photo
            mPhotoKey = downloadPhoto(photoUrl, mEmailAddress);
        }

        return true;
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
     * Loads the whole image into memory, Base64-encodes it with line-wrapping DEFAULT flags and
     * stores it via PhotoManager under mEmailAddress. On any Exception or Error it prints the
     * trace and returns null.
     */
    private String downloadPhoto(final String photoUrl, final String email) {
        final Context context = getContext();
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;

        try {
            URL url = new URL(photoUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Uses its own 5-second timeouts and no Authorization header because it does not use
            // createUrlConnection.
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(5 * 1000);
            is = new BufferedInputStream(urlConnection.getInputStream());

            baos = new ByteArrayOutputStream();
            IOUtils.copy(is, baos);
            baos.flush();
            byte[] bytes = baos.toByteArray();

            final String key = photoManager.updateAccountPhoto(mEmailAddress, Base64.encodeToString(bytes, Base64.DEFAULT));
            return key;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        } finally {
            // close inputstream and close urlconnection
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(baos);

            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }

        return null;
    }
}
