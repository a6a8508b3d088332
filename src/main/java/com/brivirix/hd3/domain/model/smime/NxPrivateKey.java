/*
 * Pairs a private key with optional raw bytes; the one-argument constructor leaves the bytes null,
 * which makes IDCertificate.isEntrust return false.
 */
package com.brivirix.hd3.domain.model.smime;

import java.security.PrivateKey;

public class NxPrivateKey {
    private PrivateKey privateKey;
    private byte[] rawValue;

    public NxPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public NxPrivateKey(PrivateKey privateKey, byte[] decrypt) {
        this.privateKey = privateKey;
        this.rawValue = decrypt;
    }

    public PrivateKey getKey() {
        return privateKey;
    }

    public byte[] getRawValue() {
        return rawValue;
    }
}
