/*
 * Holds the HTTP plumbing shared by the legacy workers. createUrlConnection prepares a connection
 * with a bearer token and timeouts. connect() opens it with the subclass's method and passes it to
 * responseJson, and atRoot rewrites a fixed URL onto an alternative root. Failures in connect()
 * and responseJson are logged under the subclass's job name and become a null result instead of an
 * exception.
 */
package com.brivirix.hd3.api.gsuite.legacy;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivirix.hd3.LogTimber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;


import org.json.JSONObject;

import so.rework.app.desktop.BuildConfig;

/**
 * Base for the legacy Gmail calls made with HttpURLConnection (https, or http to a local replacement). Subclasses supply the job name
 * used as the log tag and the HTTP method used by connect().
 */
public abstract class Worker {
    /**
     * Milliseconds, as passed to setConnectTimeout and setReadTimeout.
     */
    public static final int CONNECTION_TIMEOUT = 5000;
    public static final int SOCKET_TIMEOUT = 5000;

    private final Context mContext;

    public Worker(Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Returns the parsed response body, or null if opening, reading or parsing fails; the
     * connection is always disconnected afterwards, and a failing disconnect is ignored.
     */
    protected JSONObject connect(URL url, String accessToken) {
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = createUrlConnection(url, accessToken, getMethod());
            urlConnection.connect();
            return responseJson(urlConnection);
        } catch (Exception e) {
            LogTimber.tag(getJobName()).wtf(e,"[" + getJobName() + "] exception\n");
            e.printStackTrace();
            return null;
        } finally {
            if (null != urlConnection) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                }
            }
        }
    }

    protected abstract String getJobName();
    protected abstract String getMethod();

    /**
     * Reads the whole body line by line, adding '\n' after each line, and still parses whatever
     * was collected if reading fails. HttpURLConnection throws from getInputStream on error
     * statuses, so those responses leave an empty string, which JSONObject rejects, and the result
     * is null.
     */
    protected JSONObject responseJson(HttpURLConnection urlConnection) {
        StringBuilder responseStringBuilder = new StringBuilder();

        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String stringLine;

            while ((stringLine = bufferedReader.readLine()) != null) {
                responseStringBuilder.append(stringLine).append('\n');
            }
        } catch (Exception e) {
            LogTimber.tag(getJobName()).wtf(e, "[" + getJobName() + "] exception\n");
            e.printStackTrace();
        } finally {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            if (BuildConfig.DEBUG) {
                LogTimber.v(responseStringBuilder.toString());
            }
            JSONObject jsonObject = new JSONObject(responseStringBuilder.toString());
            return jsonObject;
        } catch (Exception e) {
            LogTimber.tag(getJobName()).wtf(e, "[" + getJobName() + "] exception\n");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * [fixedUrl] moved under [rootUrl] (a local replacement of Google's hosts) when one is given;
     * its path stays.
     */
    protected static URL atRoot(URL fixedUrl, String rootUrl) {
        if (rootUrl == null || fixedUrl == null) {
            return fixedUrl;
        }
        try {
            return new URL(rootUrl + fixedUrl.getPath().substring(1));
        } catch (MalformedURLException e) {
            return fixedUrl;
        }
    }

    /**
     * Only configures the connection; nothing is sent until connect, getOutputStream or
     * getResponseCode is called. The Authorization header is skipped for a null or empty token.
     */
    protected HttpURLConnection createUrlConnection(URL url, String accessToken, String method) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod(method);
        if (!TextUtils.isEmpty(accessToken)) {
            urlConnection.setRequestProperty("Authorization", String.format(Locale.US, "Bearer %s", accessToken));
        }
        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
        urlConnection.setReadTimeout(SOCKET_TIMEOUT);

        return urlConnection;
    }

    /**
     * Wraps a result code in a Bundle under the key nx_error_code.
     */
    public static Bundle returnError(int result) {
        Bundle bundle = new Bundle();
        bundle.putInt("nx_error_code", result);
        return bundle;
    }
}
