/*
 * Bundles a signing identity: wrapped private and public keys, the certificate chain, and
 * optionally either the raw text it came from or the security Provider to use. Each constructor
 * fills a different subset of fields, and isEntrust reads the raw bytes held by the key wrappers.
 */
package com.brivirix.hd3.domain.model.smime;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;

public class IDCertificate {
    private NxPrivateKey privateKey;
    private NxPublicKey publicKey;
    private List<X509Certificate> certificates;
    private String rawData;
    private boolean entrustType;
    private Provider provider;

    /**
     * Wraps both keys even when either is null, so getPrivateKey returns a wrapper rather than
     * null; no provider is set.
     */
    public IDCertificate(PrivateKey privateKey, PublicKey publicKey, List<X509Certificate> certificates,
                         String rawData) {
        this.privateKey = new NxPrivateKey(privateKey);
        this.publicKey = new NxPublicKey(publicKey);
        this.certificates = certificates;
        this.rawData = rawData;
        this.entrustType = false;
        this.provider = null;
    }

    /**
     * Unlike the raw-data constructor, a null private key leaves the wrapper itself null, so
     * callers must null-check getPrivateKey.
     */
    public IDCertificate(PrivateKey privateKey, PublicKey publicKey, List<X509Certificate> certificates,
                         Provider provider) {
        if (privateKey == null) {
            this.privateKey = null;
        } else {
            this.privateKey = new NxPrivateKey(privateKey);
        }

        this.publicKey = new NxPublicKey(publicKey);
        this.certificates = certificates;
        this.rawData = null;
        this.provider = provider;
        this.entrustType = false;
    }

    /**
     * The only constructor that can set entrustType to true; the wrappers are stored exactly as
     * given.
     */
    public IDCertificate(boolean entrustType, NxPrivateKey privateKey, NxPublicKey publicKey, List<X509Certificate> certificates) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.certificates = certificates;
        this.rawData = null;
        this.entrustType = entrustType;
        this.provider = null;
    }

    /**
     * Only rawData is set; the keys, certificates and provider stay null and entrustType stays
     * false.
     */
    public IDCertificate(String rawData) {
        this.rawData = rawData;
    }

    public NxPrivateKey getPrivateKey() {
        return privateKey;
    }

    public NxPublicKey getPublicKey() {
        return publicKey;
    }

    public List<X509Certificate> getCertificates() {
        return certificates;
    }

    public String getRawData() {
        return rawData;
    }

    /**
     * True only when the flag is set and both wrappers carry raw bytes; wrappers built from a bare
     * key have null raw bytes, so they give false.
     */
    public boolean isEntrust() {
        if (entrustType == true) {
            if (getPublicKey().getRawValue() != null &&
                    getPrivateKey().getRawValue() != null) {
                return true;
            }
        }

        return false;
    }

    public Provider getProvider() {
        return provider;
    }
}
