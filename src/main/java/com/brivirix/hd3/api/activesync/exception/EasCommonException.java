/*
 * Carries the status of a failed ActiveSync command up through JobCommonException. The constructor
 * takes an HTTP status directly, while of() turns an I/O exception into one of
 * EmailServiceStatus.GeneralErrors. isNetworkError and isCausedByReadTimeout read only that stored
 * status, so they answer from the code alone and never look at the cause.
 */
package com.brivirix.hd3.api.activesync.exception;

import com.brivirix.hd3.domain.exception.JobCommonException;
import com.brivirix.hd3.domain.status.EmailServiceStatus;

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
        // Order matters here. SocketTimeoutException is a subclass of InterruptedIOException, so
        // it must be tested first, or a timeout would read as CONNECTION_SHUTDOWN. A
        // ConnectException, being a SocketException, lands on NETWORK_UNREACHABLE, and any other
        // IOException gives GENERAL_IO_FAILURE.
        int status = e instanceof SocketTimeoutException ? EmailServiceStatus.GeneralErrors.SOCKET_TIME_OUT
                : e instanceof InterruptedIOException ? EmailServiceStatus.GeneralErrors.CONNECTION_SHUTDOWN
                : e instanceof UnknownHostException ? EmailServiceStatus.GeneralErrors.UNKNOWN_HOST
                : e instanceof SocketException ? EmailServiceStatus.GeneralErrors.NETWORK_UNREACHABLE : EmailServiceStatus.GeneralErrors.GENERAL_IO_FAILURE;
        return new EasCommonException(String.valueOf(e), status, e);
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public boolean isNetworkError() {
        // CONNECTION_SHUTDOWN, GENERAL_IO_FAILURE and HTTP statuses are not counted as network
        // errors.
        return mStatusCode == EmailServiceStatus.GeneralErrors.NETWORK_UNREACHABLE || mStatusCode == EmailServiceStatus.GeneralErrors.SOCKET_TIME_OUT || mStatusCode == EmailServiceStatus.GeneralErrors.UNKNOWN_HOST;
    }

    @Override
    public boolean isCausedByReadTimeout() {
        return mStatusCode == EmailServiceStatus.GeneralErrors.SOCKET_TIME_OUT;
    }
}
