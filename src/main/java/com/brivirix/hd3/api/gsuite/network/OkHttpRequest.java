/*
 * Adapts one google-api-client low-level request onto OkHttp. addHeader and setTimeout build up a
 * Request.Builder and a per-request copy of the shared OkHttpClient. execute then attaches the
 * streaming content as a body and runs the call synchronously. execute expects addHeader to have
 * run at least once, because only addHeader creates the request builder.
 */
package com.brivirix.hd3.api.gsuite.network;

import android.util.Log;

import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.BufferedSink;

import org.jetbrains.annotations.NotNull;

import so.rework.app.desktop.BuildConfig;

public class OkHttpRequest extends LowLevelHttpRequest {

    private final OkHttpClient client;
    private final String method;
    private final String url;
    /**
     * Created lazily by setTimeout; while it stays null, execute uses the shared client unchanged.
     */
    private OkHttpClient.Builder clientBuilder;
    private Request.Builder requestBuilder;

    private static boolean sDebug = BuildConfig.DEBUG;

    public OkHttpRequest(OkHttpClient client, String method, String url) {
        this.client = client;
        this.method = method;
        this.url = url;
    }

    @Override
    public void addHeader(String name, String value) throws IOException {
        if (requestBuilder == null) {
            requestBuilder = new Request.Builder();
        }
        requestBuilder.addHeader(name, value);
    }

    @Override
    public void setTimeout(int connectTimeout, int readTimeout) throws IOException {
        if (clientBuilder == null) {
            // newBuilder derives a separate client, so the timeouts set here leave the client
            // passed to the constructor untouched.
            clientBuilder = client.newBuilder();
        }
        clientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS);

        final HttpLoggingInterceptor logging =
                new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(@NotNull String s) {
                        if (BuildConfig.DEBUG) {
                            Log.d("Gmail", s);
                        }
                    }
                });

        // With debug on, full request and response bodies go to Logcat under the tag Gmail.
        if (sDebug) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(logging);
        }

    }

    @Override
    public LowLevelHttpResponse execute() throws IOException {
        if (getStreamingContent() != null) {
            // Only POST and PUT may carry a body; any other method with content fails before the
            // request is built.
            if (!"POST".equals(method) && !"PUT".equals(method)) {
                throw new IllegalArgumentException(method + " with non-zero content is not supported");
            }
            requestBuilder.method(method, new RequestBody() {
                @Override
                public long contentLength() {
                    return getContentLength();
                }

                @Nullable
                @Override
                public MediaType contentType() {
                    // With no content type set, the body is sent without a media type.
                    if (getContentType() == null) {
                        return null;
                    }
                    return MediaType.parse(getContentType());
                }

                @Override
                public void writeTo(@Nonnull BufferedSink sink) throws IOException {
                    getStreamingContent().writeTo(sink.outputStream());
                }
            });
        } else {
            // No content means a null body, which OkHttp expects for GET and other methods without
            // a body.
            requestBuilder.method(method, null);
        }
        // Uses the timeout-adjusted copy only if setTimeout was called.
        OkHttpClient actualClient = clientBuilder == null ? client : clientBuilder.build();
        return new OkHttpResponse(actualClient.newCall(requestBuilder.url(url).build()).execute());
    }
}
