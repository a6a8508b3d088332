/*
 * Queries a caller-supplied user-info URL with a bearer token to get the user's name, email
 * address and, unless the service flags a default photo, a profile photo stored through
 * PhotoManager. getUserInfo converts the SecureString token to a plain string for the inherited
 * connect, reads the returned JSON and calls downloadPhoto only when the photo checks pass. The
 * getters are valid after getUserInfo returns true.
 */
package com.brivirix.hd3.api.imap.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.domain.manager.PhotoManager;
import com.brivirix.hd3.domain.platform.cypher.SecureString;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class RendaVanUserInfoWorker extends Worker {

    private static final String TAG = "RendaVanUserInfoWorker";

    /**
     * The endpoint used by every getUserInfo call on this instance.
     */
    private final URL url;
    private final PhotoManager photoManager;

    /**
     * Constructor of this class.
     *
     * Office mail api Worker class.
     * @param context A context.
     */
    public RendaVanUserInfoWorker(Context context, URL url, PhotoManager photoManager) {
        super(context);

        this.url = url;
        this.photoManager = photoManager;
    }

    /**
     * Results of the latest getUserInfo; they are not reset at its start, so an early false return
     * leaves older values.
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
    public boolean getUserInfo(SecureString accessToken) {
        // A null or zero-length token fails without any request.
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        // Any network or parse failure inside connect becomes null here.
        JSONObject userInfo = connect(url, accessToken.toInsecureString());

        LogTimber.v("userInfo json = ", userInfo);

        if (userInfo == null) {
            return false;
        }

        mDisplayName = userInfo.optString("name", null);
        mEmailAddress = userInfo.optString("email", null);
        // Without a fallback, optString returns an empty string for a missing key, which the
        // isEmpty check below treats as no photo.
        final String profilePhotoUrl = userInfo.optString("profile_photo_url");
        // Defaults to true, so a response lacking this flag is treated as using the default photo
        // and nothing is downloaded.
        final boolean isUseDefaultPhoto = userInfo.optBoolean("is_use_default_photo", true);

        // Name is optional but email is not; by this point both fields have already been
        // overwritten.
        if (TextUtils.isEmpty(mEmailAddress)) {
            return false;
        }

        // Both conditions must hold: is_use_default_photo false and a non-empty URL. For example,
        // false with an empty URL leaves mPhotoKey unchanged.
        if (!isUseDefaultPhoto) {
            if (!TextUtils.isEmpty(profilePhotoUrl)) {
                // download photo
                mPhotoKey = downloadPhoto(profilePhotoUrl, mEmailAddress);
            }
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
     * Copies the full image into a byte array, Base64-encodes it and passes it to PhotoManager
     * keyed by mEmailAddress, returning the stored key. Exceptions and Errors are printed and
     * produce null, so getUserInfo still succeeds.
     */
    private String downloadPhoto(final String photoUrl, final String email) {
        final Context context = getContext();
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;

        try {
            URL url = new URL(photoUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // This plain connection skips createUrlConnection, so it sets its own timeouts and
            // sends no bearer token.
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
