/*
 * Wraps a failure from a Google mail job in a JobCommonException that carries a numeric status
 * code. The constructor keeps the original exception as the cause and runs the static
 * handleException once. That method sorts the exception by its runtime type into an
 * EmailServiceStatus code, a raw HTTP status or 401, and logs most matches at verbose level under
 * the caller's tag. Callers read the result through getStatusCode, and isExpiredToken checks the
 * same cause for an expired sync token error from Google.
 */
package com.brivirix.hd3.api.gsuite.exception;

import android.content.Context;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.base.exception.CanceledRequestException;
import com.brivirix.hd3.api.base.exception.Exceptions;
import com.brivirix.hd3.api.base.exception.ProvisionException;
import com.brivirix.hd3.api.base.http.NxHttpResponseException;
import com.brivirix.hd3.api.base.http.NxNoResponseTimeoutException;
import com.brivirix.hd3.domain.exception.EASVersionException;
import com.brivirix.hd3.domain.exception.JobCommonException;
import com.brivirix.hd3.domain.exception.NFALException;
import com.brivirix.hd3.domain.status.EmailServiceStatus;
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException;
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationRequiredException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class GoogleCommonException extends JobCommonException {
    /**
     * Set once in the constructor from handleException and never changed afterwards.
     */
    private int mStatusCode = 0;

    /**
     * The context is not used. The tag only selects the log tag for handleException.
     */
    public GoogleCommonException(Context context, String tag, Exception exception) {
        // The message is a fixed string whatever the input, so the exception itself is only
        // reachable through getCause, which isExpiredToken relies on.
        super("GmailCommonException", exception);
        // A null exception skips every instanceof branch and stores EAS_CLIENT_ERROR.
        mStatusCode = handleException(tag, exception);
    }

    /**
     * The value may be an EmailServiceStatus constant or an HTTP status copied from the response,
     * so callers compare against both kinds of number.
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Always false here, whatever status code was mapped.
     */
    @Override
    public boolean isNetworkError() {
        return false;
    }

    @Override
    public boolean isCausedByReadTimeout() {
        return false;
    }

    /**
     * True only when the cause is a Google JSON error response whose message equals "sync token is
     * expired", ignoring case. Missing details or a missing message give false.
     */
    public boolean isExpiredToken() {
        // Only the direct cause is checked; a Google error wrapped one level deeper gives false.
        Throwable cause = getCause();

        if (cause instanceof GoogleJsonResponseException) {
            // getDetails holds the parsed JSON error body, which may be absent when the response
            // body could not be parsed.
            GoogleJsonError details = ((GoogleJsonResponseException) cause).getDetails();
            if (details == null) {
                return false;
            }

            String message = details.getMessage();
            if (message != null && message.equalsIgnoreCase("sync token is expired")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps an exception to a status code, and the first matching branch wins. Subclasses must stay
     * above their parents: SocketTimeoutException above InterruptedIOException, and every
     * IOException subclass above the plain IOException branch. Anything unmatched, including null,
     * keeps the default code.
     */
    public static int handleException(String tag, Exception e) {
        // The default is kept for unmatched types, for NFALException without access denied, and
        // for null.
        int statusCode = EmailServiceStatus.EAS_CLIENT_ERROR;

        // Gets the same code as a socket timeout, but unlike the other branches it is not logged.
        if (e instanceof NxNoResponseTimeoutException) {
            statusCode = EmailServiceStatus.GeneralErrors.SOCKET_TIME_OUT;

        } else if (e instanceof NxHttpResponseException) {
            // The HTTP status is passed through unchanged. For example, a 404 response yields 404,
            // not a mapped EmailServiceStatus value.
            statusCode = ((NxHttpResponseException) e).getStatusCode();
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof IllegalStateException) {
            // IllegalStateException is unchecked, so this branch also catches runtime failures
            // from library code, not only I/O errors.
            statusCode = EmailServiceStatus.GeneralErrors.INVALID_ARGUMENT;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof SocketException) {
            statusCode = EmailServiceStatus.GeneralErrors.NETWORK_UNREACHABLE;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof SocketTimeoutException) {
            // SocketTimeoutException extends InterruptedIOException, not SocketException, so the
            // SocketException branch above never takes it.
            statusCode = EmailServiceStatus.GeneralErrors.SOCKET_TIME_OUT;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof InterruptedIOException) {
            // Covers interrupted I/O other than a socket timeout, such as a thread interrupted
            // during a blocking read.
            statusCode = EmailServiceStatus.GeneralErrors.CONNECTION_SHUTDOWN;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof UnknownHostException) {
            statusCode = EmailServiceStatus.GeneralErrors.UNKNOWN_HOST;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof SSLException) {
            statusCode = EmailServiceStatus.GeneralErrors.SSL_ERROR;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof EASVersionException) {
            statusCode = EmailServiceStatus.GeneralErrors.UNSUPPORTED_EAS_VERSION;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof ProvisionException) {
            statusCode = EmailServiceStatus.PROVISION_ERROR;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof MalformedURLException) {
            statusCode = EmailServiceStatus.GeneralErrors.MALFORMED_URL;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof ProtocolException) {
            statusCode = EmailServiceStatus.GeneralErrors.GENERAL_PROTOCOL_ERROR;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof IOException) {
            // Catch-all for IOException subtypes that none of the branches above matched.
            statusCode = EmailServiceStatus.GeneralErrors.GENERAL_IO_FAILURE;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof Exceptions.StorageNotReadyException) {
            // Checked after the IOException branch, so it only matches if this type is not an
            // IOException.
            statusCode = EmailServiceStatus.GeneralErrors.SDCARD_NOT_READY;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof Exceptions.StorageLowException) {
            statusCode = EmailServiceStatus.GeneralErrors.INTERNAL_STORAGE_LOW;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof CanceledRequestException) {
            statusCode = EmailServiceStatus.GeneralErrors.CANCELED_BY_USER;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof AuthenticationRequiredException) {
            // Both authentication exceptions share the literal 401, the same number an HTTP 401
            // response yields through the NxHttpResponseException branch.
            statusCode = 401;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof AuthenticationFailedException) {
            statusCode = 401;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof NFALException) {
            // Only an access-denied NFALException changes the code. Like the no-response timeout,
            // this branch logs nothing.
            if (((NFALException) e).isAccessDenied()) {
                statusCode = 65696;
            }
        }
        return statusCode;
    }
}
