/*
 * Wraps one element's text and reads it as text, a number or a flag. The readers never throw and
 * fall back to 0 or false, so a malformed value cannot fail the caller.
 */
package com.brivirix.hd3.api.base.protocol.namespace;

/**
 * An element that carries one text value, such as a ServerId or a Subject.
 */
public class ValueElement {
    protected final String mValue;

    public ValueElement(String value) {
        mValue = value;
    }

    public String value() {
        return mValue;
    }

    /**
     * The value read as a decimal number; a missing or non-numeric value gives 0.
     */
    public int intValue() {
        if (mValue == null) {
            return 0;
        }
        try {
            // Surrounding spaces are trimmed first, so " 42 " gives 42, while "4.2" or a number
            // past the int range gives 0.
            return Integer.parseInt(mValue.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * "1" and "true" are true, anything else false.
     */
    public boolean booleanValue() {
        // "1" must match exactly and "true" in any case, so "TRUE" is true but " 1" and "yes" are
        // false; null is false.
        return "1".equals(mValue) || "true".equalsIgnoreCase(mValue);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + mValue + ")";
    }
}
