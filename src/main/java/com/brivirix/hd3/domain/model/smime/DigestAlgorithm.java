/*
 * Maps stored integer codes to digest choices and combines a digest with a key format into the
 * signature algorithm name used by java.security. Both methods throw the NPDebug.shouldNotBeHere()
 * exception for input they do not cover.
 */
package com.brivirix.hd3.domain.model.smime;

import com.brivirix.hd3.domain.debug.NPDebug;

public enum DigestAlgorithm {
    /**
     * The codes are not ordinals: SHA2 is -1, SHA1 0 and MD5 1, so a code must go through from
     * rather than indexing values().
     */
    SHA2(-1),
    SHA1(0),
    MD5(1);

    private final int value;

    DigestAlgorithm(int value) {
        this.value = value;
    }

    /**
     * Scans the constants in declaration order; from(0) returns SHA1, while an unmatched code such
     * as 2 ends in the thrown exception.
     */
    public static DigestAlgorithm from(int value) {
        DigestAlgorithm[] types = DigestAlgorithm.values();
        for (DigestAlgorithm type : types) {
            if (type.value == value) {
                return type;
            }
        }
        throw NPDebug.shouldNotBeHere();
    }

    /**
     * With RSA, SHA2 gives SHA512withRSA; with ECC, SHA2 gives SHA256withECDSA. Any other key
     * format, including null, reaches the final else and throws.
     */
    public String getAlgorithm(final KeyFormat keyFormat) {
        if (keyFormat == KeyFormat.RSA) {
            switch (this) {
                case SHA2:
                    // RSA -> SHA512withRSA
                    return "SHA512withRSA";
                case SHA1:
                    return "SHA1withRSA";
                case MD5:
                    return "MD5withRSA";
                default:
                    throw NPDebug.shouldNotBeHere();
            }
        } else if (keyFormat == KeyFormat.ECC) {
            switch (this) {
                case SHA2:
                    return "SHA256withECDSA";
                case SHA1:
                    return "SHA1withECDSA";
                case MD5:
                    return "SHA256withECDSA";
                default:
                    throw NPDebug.shouldNotBeHere();
            }
        } else {
            throw NPDebug.shouldNotBeHere();
        }
    }
}
