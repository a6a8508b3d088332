/*
 * Holds a coded value twice: as wire text for value() and as an int for enumValue(). The
 * one-argument constructor derives the text from the number, e.g. 2 becomes "2", while the
 * two-argument one lets the text differ. find maps received text back to one of the shared
 * constants.
 */
package com.brivirix.hd3.api.base.protocol.namespace;

/**
 * An element whose value is one of a fixed set of codes: value() is the code as sent on the wire,
 * enumValue() the same code as a number.
 */
public class EnumElement extends ValueElement {
    private final int mEnumValue;

    protected EnumElement(int enumValue) {
        super(String.valueOf(enumValue));
        mEnumValue = enumValue;
    }

    protected EnumElement(int enumValue, String value) {
        super(value);
        mEnumValue = enumValue;
    }

    public int enumValue() {
        return mEnumValue;
    }

    /**
     * The constant among candidates whose value() is value, or null.
     */
    @SafeVarargs
    static <T extends EnumElement> T find(String value, T... candidates) {
        // A missing value matches nothing.
        if (value == null) {
            return null;
        }
        for (T candidate : candidates) {
            // Only value() is compared, exactly and case-sensitively, and the first match in
            // argument order wins; enumValue is never looked at.
            if (value.equals(candidate.value())) {
                return candidate;
            }
        }
        return null;
    }
}
