/*
 * A checked failure that EWSJob.run wraps into an EWSCommonException; it carries either a message
 * or the underlying exception as its cause.
 */
package com.brivirix.hd3.api.ews.exception;

/**
 * An EWS response that could not be applied (the server's answer made no sense to the job, or
 * storing it failed).
 */
public class EWSResponseException extends Exception {
    public EWSResponseException(String message) {
        super(message);
    }

    public EWSResponseException(Throwable cause) {
        super(cause);
    }
}
