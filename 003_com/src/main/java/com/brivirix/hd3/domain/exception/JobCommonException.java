package com.brivirix.hd3.domain.exception;

/**
 * Subclasses decide the status code and how network and timeout failures are classified.
 */
public abstract class JobCommonException extends Exception {

    public JobCommonException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

    public abstract int getStatusCode();

    public abstract boolean isNetworkError();

    public abstract boolean isCausedByReadTimeout();

    /**
     * Only these four codes count as critical; any other value, including zero, returns false.
     */
    public static boolean isCriticalIOException(final int statusCode) {
        switch (statusCode) {
            case 404:
            case 502:
            case 65689:
            case 131084:
                return true;
        }

        return false;
    }
}
