package com.brivirix.hd3.api.activesync.exception;

import com.brivirix.hd3.domain.exception.JobCommonException;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * What ended an ActiveSync command, with the status its callers report: the HTTP status when the
 * server refused the request (401 for a refused sign-in), else the code of the I/O failure.
 */
public class EasCommonException extends JobCommonException {
    private final int mStatusCode;

    public EasCommonException(String message, int statusCode, Throwable cause) {
        super(message, cause);
        mStatusCode = statusCode;
    }

    /** The status of an I/O failure: a timeout, an unknown host, a broken connection or another. */
    public static EasCommonException of(Exception e) {
        int status = e instanceof SocketTimeoutException ? 131075
                : e instanceof InterruptedIOException ? 131081
                : e instanceof UnknownHostException ? 131076
                : e instanceof SocketException ? 131074 : 131085;
        return new EasCommonException(String.valueOf(e), status, e);
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public boolean isNetworkError() {
        return mStatusCode == 131074 || mStatusCode == 131075 || mStatusCode == 131076;
    }

    @Override
    public boolean isCausedByReadTimeout() {
        return mStatusCode == 131075;
    }
}
