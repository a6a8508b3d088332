/*
 * Holds a certificate either as a parsed X509Certificate or as PEM text; the constructor used
 * decides which one is set, and the other getter returns null.
 */
package com.brivirix.hd3.domain.model.smime;

import java.security.cert.X509Certificate;

public class NxCertificate {
    private final X509Certificate certificate;
    private final String pemData;

    public NxCertificate(X509Certificate certificate) {
        this.certificate = certificate;
        this.pemData = null;
    }

    public NxCertificate(String pemData) {
        this.pemData = pemData;
        this.certificate = null;
    }

    public X509Certificate getKey() {
        return certificate;
    }

    public String getRawValue() {
        return pemData;
    }
}
