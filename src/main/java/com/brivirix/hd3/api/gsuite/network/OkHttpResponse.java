/*
 * Adapts an OkHttp Response to google-http-client's LowLevelHttpResponse. Every getter reads
 * straight from the wrapped response, so status, headers and body reach the client unchanged, and
 * disconnect closes it.
 */
package com.brivirix.hd3.api.gsuite.network;

import com.google.api.client.http.LowLevelHttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Hands one OkHttp response back to google-http-client, as OkHttpRequest.execute() returns it.
 */
public class OkHttpResponse extends LowLevelHttpResponse {

    private final Response response;

    public OkHttpResponse(Response response) {
        this.response = response;
    }

    @Override
    public InputStream getContent() throws IOException {
        ResponseBody body = response.body();
        // A response without a body gives null content. Otherwise the body is streamed, not
        // buffered.
        return body == null ? null : body.byteStream();
    }

    @Override
    public String getContentEncoding() throws IOException {
        return response.header("Content-Encoding");
    }

    @Override
    public long getContentLength() throws IOException {
        ResponseBody body = response.body();
        // -1 means the length is unknown, both when there is no body and when OkHttp itself
        // reports -1.
        return body == null ? -1 : body.contentLength();
    }

    @Override
    public String getContentType() throws IOException {
        return response.header("Content-Type");
    }

    @Override
    public String getStatusLine() throws IOException {
        // e.g. protocol http/1.1, code 404 and message "Not Found" give "HTTP/1.1 404 Not Found".
        // Under HTTP/2 the message can be empty, leaving a trailing space.
        return response.protocol().toString().toUpperCase(Locale.ROOT) + " " + response.code() + " " + response.message();
    }

    @Override
    public int getStatusCode() throws IOException {
        return response.code();
    }

    @Override
    public String getReasonPhrase() throws IOException {
        return response.message();
    }

    @Override
    public int getHeaderCount() throws IOException {
        // Indexed access lists a repeated header name as separate entries, in OkHttp's order.
        return response.headers().size();
    }

    @Override
    public String getHeaderName(int index) throws IOException {
        return response.headers().name(index);
    }

    @Override
    public String getHeaderValue(int index) throws IOException {
        return response.headers().value(index);
    }

    @Override
    public void disconnect() throws IOException {
        // Closing releases the body and its connection, so content streams taken earlier can no
        // longer be read.
        response.close();
    }
}
