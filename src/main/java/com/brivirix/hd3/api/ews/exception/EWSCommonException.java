/*
 * Turns a failed EWS job's exception into a numeric status that callers read back, and sorts that
 * status into network and read-timeout failures. The constructor runs handleException once and
 * keeps the result, so getStatusCode, isNetworkError and isCausedByReadTimeout all read the same
 * stored value. handleException is static, so other code can map an exception to a status without
 * building this object.
 */
package com.brivirix.hd3.api.ews.exception;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.base.exception.Exceptions;
import com.brivirix.hd3.domain.exception.EWSClientException;
import com.brivirix.hd3.domain.exception.JobCommonException;
import com.brivirix.hd3.domain.status.EmailServiceStatus;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import microsoft.exchange.webservices.data.core.exception.http.HttpErrorException;

/**
 * What ended an EWS job, with the status the job's callers report: the HTTP status when the server
 * refused the request (401 for a refused sign-in), else the code of the kind of failure.
 */
public class EWSCommonException extends JobCommonException {
    /**
     * Set once at construction from the wrapped exception and never changed afterwards.
     */
    private final int mStatusCode;

    public EWSCommonException(String tag, Exception exception) {
        super("EWSCommonException", exception);
        // handleException logs the exception at verbose level under the given tag before it maps
        // it.
        mStatusCode = handleException(tag, exception);
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public boolean isNetworkError() {
        // Only these three statuses count as network errors. SSL_ERROR, CONNECTION_SHUTDOWN and
        // HTTP statuses are not network errors, so callers that check this treat them as other
        // failures.
        return mStatusCode == EmailServiceStatus.GeneralErrors.NETWORK_UNREACHABLE || mStatusCode == EmailServiceStatus.GeneralErrors.SOCKET_TIME_OUT || mStatusCode == EmailServiceStatus.GeneralErrors.UNKNOWN_HOST;
    }

    @Override
    public boolean isCausedByReadTimeout() {
        return mStatusCode == EmailServiceStatus.GeneralErrors.SOCKET_TIME_OUT;
    }

    /**
     * The status of an exception; the first cause that names one wins, so a request failure keeps
     * the HTTP status or the I/O failure under it.
     */
    public static int handleException(String tag, Throwable e) {
        LogTimber.tag(tag).v(String.valueOf(e));
        // Walks the cause chain outward from e, and a throwable that is its own cause stops the
        // walk. For example, an IOException wrapping a SocketTimeoutException gives
        // SOCKET_TIME_OUT: the wrapper matches no branch, so the loop moves on to its cause.
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof HttpErrorException) {
                return ((HttpErrorException) t).getHttpErrorCode();
            } else if (t instanceof SocketTimeoutException) {
                return EmailServiceStatus.GeneralErrors.SOCKET_TIME_OUT;
            } else if (t instanceof InterruptedIOException) {
                return EmailServiceStatus.GeneralErrors.CONNECTION_SHUTDOWN;
            } else if (t instanceof UnknownHostException) {
                return EmailServiceStatus.GeneralErrors.UNKNOWN_HOST;
            } else if (t instanceof SocketException) {
                return EmailServiceStatus.GeneralErrors.NETWORK_UNREACHABLE;
            } else if (t instanceof SSLException) {
                return EmailServiceStatus.GeneralErrors.SSL_ERROR;
            } else if (t instanceof Exceptions.StorageNotReadyException) {
                return EmailServiceStatus.GeneralErrors.SDCARD_NOT_READY;
            } else if (t instanceof Exceptions.StorageLowException) {
                return EmailServiceStatus.GeneralErrors.INTERNAL_STORAGE_LOW;
            } else if (t instanceof EWSClientException && t.getCause() == null) {
                return ((EWSClientException) t).getErrorType();
            }
        }
        // Reached only when nothing in the chain matched. Only e itself, not its causes, decides
        // between the I/O fallback and the client-error fallback.
        return e instanceof IOException ? EmailServiceStatus.GeneralErrors.GENERAL_IO_FAILURE : EmailServiceStatus.EAS_CLIENT_ERROR;
    }
}
