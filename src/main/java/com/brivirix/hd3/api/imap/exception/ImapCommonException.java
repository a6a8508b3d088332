/*
 * Turns a failed IMAP job's exception into one int status code that callers read through
 * getStatusCode. The constructor hands the cause to the parent job exception, then runs the static
 * handleException on it and stores the result in mStatusCode. handleException tests the exception
 * against a chain of types from most to least specific, logs most matches at verbose level under
 * the caller's tag, and otherwise falls back to a client-error code. The network-error and
 * read-timeout queries answer false whichever code was stored.
 */
package com.brivirix.hd3.api.imap.exception;

import android.content.Context;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.base.exception.CanceledRequestException;
import com.brivirix.hd3.api.base.exception.Exceptions;
import com.brivirix.hd3.api.base.exception.ProvisionException;
import com.brivirix.hd3.api.base.http.NxHttpResponseException;
import com.brivirix.hd3.api.base.http.NxNoResponseTimeoutException;
import com.brivirix.hd3.domain.exception.EASVersionException;
import com.brivirix.hd3.domain.exception.JobCommonException;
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

/**
 * Wraps an IMAP job failure and turns its cause into a numeric status code.
 */
public class ImapCommonException extends JobCommonException {


    /**
     * Holds either an EmailServiceStatus code or a raw HTTP status taken from
     * NxHttpResponseException, so both kinds of value share one int.
     */
    private int mStatusCode = 0;


    public ImapCommonException(Context context, String tag, Exception exception) {
        // The message is fixed, and the wrapped exception is kept as the cause for stack traces.
        super("ImapCommonException", exception);

        // Computed once at construction, so the code never changes after that.
        mStatusCode = handleException(tag, exception);
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Answers false whatever code mStatusCode holds, even NETWORK_UNREACHABLE.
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
     * Maps an exception to a status code. HTTP failures pass their own status through and each
     * other type gets a fixed code. Anything unmatched, including null, keeps the default.
     */
    public static int handleException(String tag, Exception e) {

        // Returned when no branch below matches.
        int type = EmailServiceStatus.EAS_CLIENT_ERROR;
        // Order matters here because the first matching branch wins.
        if (e instanceof NxNoResponseTimeoutException) {
            // Unlike the later branches, this one writes no log line.
            type = EmailServiceStatus.GeneralErrors.SOCKET_TIME_OUT;
        } else if (e instanceof NxHttpResponseException) {
            int statusCode = ((NxHttpResponseException) e).getStatusCode();
            // The HTTP status is returned unchanged, so a response with status 403 yields 403
            // rather than a GeneralErrors code.
            type = statusCode;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof IllegalStateException) {
            type = EmailServiceStatus.GeneralErrors.INVALID_ARGUMENT;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof SocketException){
            type = EmailServiceStatus.GeneralErrors.NETWORK_UNREACHABLE;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof SocketTimeoutException){
            // SocketTimeoutException extends InterruptedIOException, so this test must stay above
            // the next one, or timeouts would map to CONNECTION_SHUTDOWN.
            type = EmailServiceStatus.GeneralErrors.SOCKET_TIME_OUT;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof InterruptedIOException){
            type = EmailServiceStatus.GeneralErrors.CONNECTION_SHUTDOWN;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof UnknownHostException) {
            // SocketException, UnknownHostException, SSLException, MalformedURLException and
            // ProtocolException all extend IOException, so each must stay above the IOException
            // test to keep its own code.
            type = EmailServiceStatus.GeneralErrors.UNKNOWN_HOST;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof SSLException) {
            type = EmailServiceStatus.GeneralErrors.SSL_ERROR;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof EASVersionException) {
            type = EmailServiceStatus.GeneralErrors.UNSUPPORTED_EAS_VERSION;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof ProvisionException) {
            type = EmailServiceStatus.PROVISION_ERROR;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof MalformedURLException) {
            type = EmailServiceStatus.GeneralErrors.MALFORMED_URL;
            LogTimber.tag(tag).v(e.toString());
        }else if (e instanceof ProtocolException) {
            type = EmailServiceStatus.GeneralErrors.GENERAL_PROTOCOL_ERROR;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof IOException) {
            // Catch-all for any IOException subtype not matched above.
            type = EmailServiceStatus.GeneralErrors.GENERAL_IO_FAILURE;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof Exceptions.StorageNotReadyException) {
            type = EmailServiceStatus.GeneralErrors.SDCARD_NOT_READY;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof Exceptions.StorageLowException) {
            type = EmailServiceStatus.GeneralErrors.INTERNAL_STORAGE_LOW;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof CanceledRequestException) {
            type = EmailServiceStatus.GeneralErrors.CANCELED_BY_USER;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof AuthenticationRequiredException) {
            // 401 is the HTTP Unauthorized status, so both authentication exceptions give the same
            // code as an HTTP 401 passed through at the NxHttpResponseException branch.
            type = 401;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof AuthenticationFailedException) {
            type = 401;
            LogTimber.tag(tag).v(e.toString());
        }

        return type;
    }
}
