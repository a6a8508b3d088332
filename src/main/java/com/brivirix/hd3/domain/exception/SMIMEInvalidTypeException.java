/*
 * Checked exception without a message that carries a single boolean, read back through
 * isSMIMEType.
 */
package com.brivirix.hd3.domain.exception;

public class SMIMEInvalidTypeException extends Exception {
    private final boolean smimeType;

    public SMIMEInvalidTypeException(final boolean smimeType) {
        this.smimeType = smimeType;
    }

    public boolean isSMIMEType() {
        return this.smimeType;
    }
}
