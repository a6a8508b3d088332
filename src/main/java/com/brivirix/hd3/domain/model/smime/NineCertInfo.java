/*
 * Holds key material as byte arrays together with a key type and a certificate type. The
 * constructors copy the input arrays, so later changes to the caller's arrays do not reach the
 * stored bytes.
 */
package com.brivirix.hd3.domain.model.smime;

public class NineCertInfo {
    private byte[] publicKey;
    private byte[] privateKey;
    private int keyType;
    private int certType;

    /**
     * Values for keyType; the constructors store whatever int they are given without checking it
     * against these.
     */
    public static final int KEY_TYPE_NINE_KEYSTORE = 0;
    public static final int KEY_TYPE_ENTRUST_KEYSTORE = 1;

    /**
     * Stores the single blob as the private key, sets certType to -1 and leaves publicKey null;
     * data must not be null.
     */
    public NineCertInfo(int keyType, byte[] data) {
        this.keyType = keyType;
        this.certType = -1;
        this.privateKey = new byte[data.length];
        System.arraycopy(data, 0, this.privateKey, 0,  data.length);
        this.publicKey = null;
    }

    /**
     * Both arrays must be non-null, since their lengths are read before copying.
     */
    public NineCertInfo(int keyType, int certType, byte[] privateKey, byte[] publicKey) {
        this.keyType = keyType;
        this.certType = certType;

        this.privateKey = new byte[privateKey.length];
        System.arraycopy(privateKey, 0, this.privateKey, 0,  privateKey.length);

        this.publicKey = new byte[publicKey.length];
        System.arraycopy(publicKey, 0, this.publicKey, 0,  publicKey.length);
    }

    /**
     * Returns the stored array itself, so writes to it change this object.
     */
    public byte[] getPrivateKey() {
        return privateKey;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public int getKeyType() {
        return keyType;
    }

    public int getCertType() {
        return certType;
    }
}
