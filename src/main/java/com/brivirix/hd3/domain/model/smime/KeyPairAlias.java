/*
 * Pairs the alias for the signing key with the alias for the encryption key.
 */
package com.brivirix.hd3.domain.model.smime;

public final class KeyPairAlias {
    private final KeyAlias signAlias;
    private final KeyAlias encryptAlias;

    /**
     * Each string becomes a KeyAlias with no smart card, so a null or empty string gives an alias
     * whose isValid is false.
     */
    public KeyPairAlias(String signAlias, String encryptAlias) {
        this.signAlias = new KeyAlias(signAlias);
        this.encryptAlias = new KeyAlias(encryptAlias);
    }

    public KeyPairAlias(KeyAlias signAlias, KeyAlias encryptAlias) {
        this.signAlias = signAlias;
        this.encryptAlias = encryptAlias;
    }

    public KeyAlias getSignAlias() {
        return signAlias;
    }

    public KeyAlias getEncryptAlias() {
        return encryptAlias;
    }
}
