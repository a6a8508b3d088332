/*
 * Abstract base for job failures; subclasses supply the status code and the network and
 * read-timeout checks, while a static helper classifies status codes.
 */
package com.brivirix.hd3.domain.exception;

import com.brivirix.hd3.domain.status.EmailServiceStatus;

public abstract class JobCommonException extends Exception {

    public JobCommonException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

    public abstract int getStatusCode();

    public abstract boolean isNetworkError();

    public abstract boolean isCausedByReadTimeout();

    /**
     * Returns true only for 404, 502, the keystore error and the HTTP protocol error; any other
     * code, such as 500, falls through to false.
     */
    public static boolean isCriticalIOException(final int statusCode) {
        switch (statusCode) {
            case 404:
            case 502:
            case EmailServiceStatus.KEYSTORE_ERROR:
            case EmailServiceStatus.GeneralErrors.HTTP_PROTOCOL_ERROR:
                return true;
        }

        return false;
    }
}
