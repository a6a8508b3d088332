/*
 * Keeps the HTTP status beside the message, and toString shows both; for example, status 503 with
 * message "busy" prints NxHttpResponseException(503): busy. EasCommonException.of sees no socket
 * type here and maps it to GENERAL_IO_FAILURE.
 */
package com.brivirix.hd3.api.base.http;

import java.io.IOException;

/**
 * The server answered with an HTTP status that is not a success.
 */
public class NxHttpResponseException extends IOException {
    private final int mStatusCode;

    public NxHttpResponseException(int statusCode, String message) {
        super(message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public String toString() {
        return "NxHttpResponseException(" + mStatusCode + "): " + getMessage();
    }
}
