/*
 * Checked exception that pairs a message or cause with an integer error type, which callers read
 * back through getErrorType.
 */
package com.brivirix.hd3.domain.exception;

import com.brivirix.hd3.domain.status.EmailServiceStatus;

public class EASClientException extends Exception {

    public static final long serialVersionUID = -1;

    /**
     * Defaults to UNKNOWN_ERROR; only the two constructors that take errorType replace it, so the
     * message-only, cause-only and message-plus-cause forms keep the default.
     */
    private int mErrorType = EmailServiceStatus.GeneralErrors.UNKNOWN_ERROR;

    public EASClientException(final String message) {
        super(message);
    }

    public EASClientException(final String message, final int errorType) {
        super(message);
        mErrorType = errorType;
    }

    public EASClientException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public EASClientException(final Throwable cause) {
        super(cause);
    }

    public EASClientException(final Throwable cause, final int errorType) {
        super(cause);
        mErrorType = errorType;
    }

    public int getErrorType() {
        return mErrorType;
    }
}
