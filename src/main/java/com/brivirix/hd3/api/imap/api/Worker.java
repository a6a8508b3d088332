package com.brivirix.hd3.api.imap.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivirix.hd3.LogTimber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Base for user-info calls. It sends one HTTPS request with an optional bearer token and parses
 * the body as a single JSON object, returning null on any failure.
 */
public abstract class Worker {

    /**
     * Milliseconds, as HttpURLConnection expects: five seconds each for connect and read.
     */
    public static final int CONNECTION_TIMEOUT = 5 * 1000;
    public static final int SOCKET_TIMEOUT = 5 * 1000;

    private final Context mContext;

    /**
     * Constructor of this class.
     *
     * @param context A context.
     */
    public Worker(Context context) {
        mContext = context;
    }

    /**
     * Return a Context specified in the constructor.
     *
     * @return A Context.
     */
    protected Context getContext() {
        return mContext;
    }

    protected abstract String getMethod();


    /**
     * Connection to the specified URL.
     *
     * @param url The URL to connect to.
     * @param accessToken This field is an accsesstoken.
     * @return The response as JSON, or null on failure
     */
    protected JSONObject connect(URL url, String accessToken) {
        // Any failure gives null: a null URL, a non-HTTPS URL (the cast fails), or a network or
        // parse error. The connection is always disconnected.
        HttpsURLConnection urlConnection = null;
        try {
            urlConnection = createUrlConnection(url, accessToken, getMethod());
            urlConnection.connect();
            // The body must be fully read here, before the finally block disconnects.
            return responseJson(urlConnection);
        } catch (Exception e) {
            LogTimber.tag(getJobName()).wtf(e, "[" + getJobName() + "] exception\n");
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }


    /**
     * Generate a JSON response.
     *
     * @param urlConnection This field is a HttpsURLConnection.
     * @return JSONObject
     */
    protected JSONObject responseJson(HttpsURLConnection urlConnection) {
        JSONObject response;
        StringBuilder responseStringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            // HttpURLConnection throws here on HTTP error statuses (400 and up). The builder then
            // stays empty, and the parse below returns null.
            bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            for (; ; ) {
                String stringLine = bufferedReader.readLine();
                if (stringLine == null) break;
                // Lines are rejoined with '\n'. The original line endings are lost, which does not
                // affect JSON parsing.
                responseStringBuilder.append(stringLine).append('\n');
            }
        } catch (Exception e) {
            LogTimber.tag(getJobName()).wtf(e, "[" + getJobName() + "] exception\n");
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // An empty or truncated body, or a top-level JSON array, makes this throw and yields
            // null.
            response = new JSONObject(responseStringBuilder.toString());
        } catch (Exception e) {
            LogTimber.tag(getJobName()).wtf(e, "[" + getJobName() + "] exception\n");
            e.printStackTrace();
            return null;
        }

        return response;
    }


    /**
     * Make the connection to the URL specified in the URL.
     *
     * @param url The URL to connect to.
     * @param accessToken This field is an accsesstoken.
     * @return a HttpsURLConnection
     */
    protected HttpsURLConnection createUrlConnection(URL url, String accessToken, String method) throws IOException {
        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        urlConnection.setRequestMethod(method);
        // With a null or empty token, no Authorization header is sent at all.
        if (!TextUtils.isEmpty(accessToken)) {
            urlConnection.setRequestProperty("Authorization",
                    String.format(Locale.US, "Bearer %s", accessToken));
        }

        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
        urlConnection.setReadTimeout(SOCKET_TIMEOUT);
        return urlConnection;
    }

    /**
     * Returns an error code.
     *
     * @param Errorcode This field is a result code.
     * @return A Bundle holding the error code
     */
    public static Bundle returnError(int Errorcode) {
        Bundle error = new Bundle();
        // Callers read the code back under the key "nx_error_code".
        error.putInt("nx_error_code", Errorcode);
        return error;
    }

    protected abstract String getJobName();

}
