/*
 * Maps integer ids to symmetric cipher choices: the AES variants use negative ids and the
 * remaining ciphers run from 0 up to 4.
 */
package com.brivirix.hd3.domain.model.smime;

import com.brivirix.hd3.domain.debug.NPDebug;

public enum EncryptionAlgorithm {
    AES256(-3), AES192(-2), AES128(-1),
    TRIPLE_DES(0), DES(1), RC2_128(2), RC2_64(3), RC_40(4);

    private final int value;

    EncryptionAlgorithm(int value) {
        this.value = value;
    }

    /**
     * Does a linear search over values(); an id with no match, such as 5, throws whatever
     * NPDebug.shouldNotBeHere() returns.
     */
    public static EncryptionAlgorithm from(int id) {
        final EncryptionAlgorithm[] items = values();
        for (EncryptionAlgorithm type : items) {
            if (type.value == id) {
                return type;
            }
        }
        throw NPDebug.shouldNotBeHere();
    }
}
