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


    private int mStatusCode = 0;


    public ImapCommonException(Context context, String tag, Exception exception) {
        super("ImapCommonException", exception);

        // Computed once at construction, so the code never changes after that.
        mStatusCode = handleException(tag, exception);
    }

    public int getStatusCode() {
        return mStatusCode;
    }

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

        int type = 65666;
        // Order matters here because the first matching branch wins.
        if (e instanceof NxNoResponseTimeoutException) {
            type = 131075;
        } else if (e instanceof NxHttpResponseException) {
            int statusCode = ((NxHttpResponseException) e).getStatusCode();
            type = statusCode;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof IllegalStateException) {
            type = 131073;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof SocketException){
            type = 131074;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof SocketTimeoutException){
            type = 131075;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof InterruptedIOException){
            type = 131081;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof UnknownHostException) {
            type = 131076;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof SSLException) {
            type = 131077;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof EASVersionException) {
            type = 131078;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof ProvisionException) {
            type = 65667;
            LogTimber.tag(tag).v(e.toString());

        } else if (e instanceof MalformedURLException) {
            type = 131082;
            LogTimber.tag(tag).v(e.toString());
        }else if (e instanceof ProtocolException) {
            type = 131083;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof IOException) {
            type = 131085;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof Exceptions.StorageNotReadyException) {
            type = 131087;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof Exceptions.StorageLowException) {
            type = 131088;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof CanceledRequestException) {
            type = 131086;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof AuthenticationRequiredException) {
            type = 401;
            LogTimber.tag(tag).v(e.toString());
        } else if (e instanceof AuthenticationFailedException) {
            type = 401;
            LogTimber.tag(tag).v(e.toString());
        }

        return type;
    }
}
