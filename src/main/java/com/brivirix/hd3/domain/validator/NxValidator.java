/*
 * Declares three boolean checks and one text transform over a character sequence.
 */
package com.brivirix.hd3.domain.validator;

public interface NxValidator {
    boolean hasPublicKey(CharSequence value);
    boolean hasFailed(CharSequence value);
    boolean isValid(CharSequence value);
    CharSequence fixText(CharSequence value);
}
