/*
 * Associates an email address with a certificate given as PEM text, as a parsed X509Certificate,
 * or as both via NxCertificate. The text is parsed on the first getCertificateObj call, and the
 * result is kept in certificateObj.
 */
package com.brivirix.hd3.domain.model.smime;

import android.text.TextUtils;

import com.brivirix.hd3.domain.exception.SMIMECryptoException;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class PublicCertificate {
    private final String email;
    private final String certificate;
    private X509Certificate certificateObj; // lazy load

    public PublicCertificate(String email, String certificate) {
        this.email = email;
        this.certificate = certificate;
        this.certificateObj = null;
    }

    public PublicCertificate(String email, X509Certificate certificate) {
        this.email = email;
        this.certificateObj = certificate;
        this.certificate = null;
    }

    /**
     * Copies both forms from the wrapper; a wrapper built from PEM text leaves certificateObj null
     * until it is first requested.
     */
    public PublicCertificate(String email, NxCertificate certificate) {
        this.email = email;
        this.certificateObj = certificate.getKey();
        this.certificate = certificate.getRawValue();
    }

    public String getEmail() {
        return email;
    }

    public String getRawCertificateOrNull() {
        return certificate;
    }

    /**
     * Parses only when text is present and nothing is cached yet; with no text it returns the
     * stored object, which may be null. A parse failure throws and leaves the cache empty, so the
     * next call parses again.
     */
    public X509Certificate getCertificateObj() {
        if (!TextUtils.isEmpty(certificate) && this.certificateObj == null) {
            this.certificateObj = loadCertificateList(certificate);
            return certificateObj;
        }

        return certificateObj;
    }

    /**
     * The string is turned into bytes with the platform default charset; any failure, including a
     * result that is not an X509Certificate, becomes an SMIMECryptoException with
     * ERR_CERT_BIO_EXCEPTION.
     */
    private static X509Certificate loadCertificateList(String certificateString) {
        try {
            final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            return (X509Certificate) certificateFactory
                    .generateCertificate(new ByteArrayInputStream(certificateString.getBytes()));
        } catch (Exception e) {
            throw new SMIMECryptoException(SMIMEStatus.ERR_CERT_BIO_EXCEPTION, e);
        }
    }
}
