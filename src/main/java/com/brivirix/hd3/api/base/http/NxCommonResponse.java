/*
 * Holds the connection response unparsed. getStatusCode reads the status line again on each call,
 * and getResponse hands the same object back for parsing.
 */
package com.brivirix.hd3.api.base.http;

import com.brivirix.hd3.domain.http.NxConnectionResponseBase;

/**
 * A command's response, as handed to CommandNotifier.onResponsePrepared before it is parsed.
 */
public class NxCommonResponse {
    private final NxConnectionResponseBase mResponse;

    public NxCommonResponse(NxConnectionResponseBase response) {
        mResponse = response;
    }

    public NxConnectionResponseBase getResponse() {
        return mResponse;
    }

    public int getStatusCode() {
        return mResponse.getStatusLine().getStatusCode();
    }
}
