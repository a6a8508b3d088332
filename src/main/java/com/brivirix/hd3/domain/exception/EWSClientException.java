package com.brivirix.hd3.domain.exception;

/**
 * Unlike the EAS exception, there is no default error type: the caller must always supply one.
 */
public class EWSClientException extends Exception {


    private final int mErrorType;

    /**
     * Constructor.
     *
     * @param cause the original exception thrown.
     * @param errorType The EWS error type
     */
    public EWSClientException(final Throwable cause, final int errorType) {
        super(cause);
        mErrorType = errorType;
    }

    /**
     * Gets the error type.
     *
     * @return the error type
     */
    public int getErrorType() {
        return mErrorType;
    }
}
