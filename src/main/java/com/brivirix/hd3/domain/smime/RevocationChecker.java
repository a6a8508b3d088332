/*
 * Checks one X509 certificate against its revocation lists. The method returns nothing, so a
 * revoked or expired certificate, a missing CRL, or an I/O or verification failure shows up only
 * as one of the declared exceptions.
 */
package com.brivirix.hd3.domain.smime;

import com.brivirix.hd3.domain.exception.CRLNotFoundException;
import com.brivirix.hd3.domain.exception.CertificateVerificationException;
import com.brivirix.hd3.domain.exception.RevokedOrExpiredCertificateException;

import java.io.IOException;
import java.security.cert.X509Certificate;

public interface RevocationChecker {
    void verifyCertificateCRLs(X509Certificate wCert)
            throws CertificateVerificationException, RevokedOrExpiredCertificateException,
            IOException, CRLNotFoundException;
}
