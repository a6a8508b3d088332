/*
 * Pairs a public key with optional raw bytes; without the second argument they stay null, and
 * IDCertificate.isEntrust then reports false.
 */
package com.brivirix.hd3.domain.model.smime;

import java.security.PublicKey;

public class NxPublicKey {
    private PublicKey publicKey;
    private byte[] rawValue;

    public NxPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public NxPublicKey(PublicKey publicKey, byte[] decrypt) {
        this.publicKey = publicKey;
        this.rawValue = decrypt;
    }

    public PublicKey getKey() {
        return publicKey;
    }

    public byte[] getRawValue() {
        return rawValue;
    }
}
