/*
 * A checked exception outside IOException, so a catch of IOException does not take it.
 */
package com.brivirix.hd3.api.base.exception;

/**
 * The request was stopped before it finished.
 */
public class CanceledRequestException extends Exception {
    public CanceledRequestException(String message) {
        super(message);
    }
}
