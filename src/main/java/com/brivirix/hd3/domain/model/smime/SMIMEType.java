/*
 * Kinds of S/MIME message, each with an int code; isNeedSignKey is true only for the two types
 * that include signing.
 */
package com.brivirix.hd3.domain.model.smime;

public enum SMIMEType {
    SIGN(1), ENCRYPT(2), SIGN_AND_ENCRYPT(3), COMPRESSED_DATA(4), UNKNOWN(-1);

    private final int value;

    SMIMEType(int value) {
        this.value = value;
    }

    public boolean isNeedSignKey() {
        return this == SIGN || this == SIGN_AND_ENCRYPT;
    }
}
