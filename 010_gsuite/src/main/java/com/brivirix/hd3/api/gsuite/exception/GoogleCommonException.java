/*
 * Turns an exception thrown during a Google job into a numeric status code and wraps the exception
 * so callers can read that code later. The constructor runs the static handleException once and
 * caches the result. isExpiredToken re-examines the wrapped cause each time it is called, looking
 * for an expired sync token inside a Google JSON error. Because handleException is public and
 * static, it can also map an exception to a code without building a wrapper.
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

    private int mStatusCode = 0;

    public GoogleCommonException(Context context, String tag, Exception e) {
        super("GmailCommonException", e);
        mStatusCode = handleException(tag, e);
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Always returns false, whatever the cause; a network failure can only be recognised from the
     * status code.
     */
    public boolean isNetworkError() {
        return false;
    }

    public boolean isCausedByReadTimeout() {
        return false;
    }


    /**
     * Returns true only when the cause is a GoogleJsonResponseException whose error details,
     * rendered as indented JSON, contain the text EXPIRED_SYNC_TOKEN. Missing details or a
     * rendering failure give false.
     */
    public boolean isExpiredToken() {
        Throwable e = getCause();
        if (e instanceof GoogleJsonResponseException) {
            GoogleJsonError detail = ((GoogleJsonResponseException) e).getDetails();
            if (detail == null) {
                return false;
            }

            try {
                // toPrettyString may throw IOException; the catch prints it and falls through to
                // false instead of failing the caller.
                String message = detail.toPrettyString();
                if (message != null && message.contains("EXPIRED_SYNC_TOKEN")) {
                    return true;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Tests the exception against each type in turn, and the first matching branch wins, so the
     * order matters. UnknownHostException, SSLException, MalformedURLException and
     * ProtocolException all extend IOException and must come before the general IOException
     * branch, or each would map to GENERAL_IO_FAILURE.
     */
    public static int handleException(String tag, Exception e) {
        // This default is kept for any exception that matches no branch, including an
        // NFALException that is not an access denial.
        int statusCode = EmailServiceStatus.EAS_CLIENT_ERROR;
        if (e instanceof NxNoResponseTimeoutException) {
            statusCode = EmailServiceStatus.GeneralErrors.SOCKET_TIME_OUT;

        } else if (e instanceof NxHttpResponseException) {
            // The server's own HTTP status passes through unchanged; a 403 response yields 403.
            statusCode = ((NxHttpResponseException) e).getStatusCode();
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof IllegalStateException) {
            statusCode = EmailServiceStatus.GeneralErrors.INVALID_ARGUMENT;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof SocketException) {
            statusCode = EmailServiceStatus.GeneralErrors.NETWORK_UNREACHABLE;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof SocketTimeoutException) {
            statusCode = EmailServiceStatus.GeneralErrors.SOCKET_TIME_OUT;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof InterruptedIOException) {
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
            statusCode = EmailServiceStatus.GeneralErrors.GENERAL_IO_FAILURE;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof Exceptions.StorageNotReadyException) {
            statusCode = EmailServiceStatus.GeneralErrors.SDCARD_NOT_READY;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof Exceptions.StorageLowException) {
            statusCode = EmailServiceStatus.GeneralErrors.INTERNAL_STORAGE_LOW;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof CanceledRequestException) {
            statusCode = EmailServiceStatus.GeneralErrors.CANCELED_BY_USER;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof AuthenticationRequiredException) {
            // Both authentication exceptions map to the plain HTTP value 401, so callers treat
            // them like a 401 returned by the server.
            statusCode = 401;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof AuthenticationFailedException) {
            statusCode = 401;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof NFALException) {
            if (((NFALException)e).isAccessDenied()) {
                statusCode = 65696;
            }
        }

        return statusCode;
    }
}
