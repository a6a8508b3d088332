/*
 * Wraps a recipient so its certificate can be checked for expiry, validity and revocation. The
 * constructor parses the recipient's certificate text once into an X509Certificate;
 * defaultVerifyCertAndGetCRLDP then runs the verifier's checks and stores the certificate's CRL
 * distribution points, and verifyRevoked matches those points against already loaded CRL files.
 * That order matters: verifyRevoked(List) reads mCRLDistPointList, which stays null until the
 * verify call or setCRLDistributionPoints fills it. Wrappers compare equal by recipient email
 * address, and convertEasRecipientList turns a wrapper list back into recipients.
 */
package com.brivirix.hd3.domain.model.smime;

import android.util.Log;

import com.brivirix.hd3.domain.entity.EasRecipientEntity;
import com.brivirix.hd3.domain.exception.CRLNotFoundException;
import com.brivirix.hd3.domain.exception.CertificateVerificationException;
import com.brivirix.hd3.domain.exception.RevokedOrExpiredCertificateException;
import com.brivirix.hd3.domain.model.CRLFileWrapper;
import com.brivirix.hd3.domain.smime.SMIMECertificateVerifier;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class CertificateCRLWrapper {
    public EasRecipientEntity recipient;
    private X509Certificate x509Cert;

    /**
     * Single URL stored through setCRLUrl; the verification methods in this class read only
     * mCRLDistPointList, not this field.
     */
    private String crlDistPoint;

    /**
     * Null until defaultVerifyCertAndGetCRLDP or setCRLDistributionPoints sets it; after a
     * successful defaultVerifyCertAndGetCRLDP it is non-empty.
     */
    private List<String> mCRLDistPointList;

    public CertificateCRLWrapper(EasRecipientEntity recipient) {
        this.recipient = recipient;
        String certData = recipient.getCertificate();
        // A recipient without certificate data leaves x509Cert null, which
        // defaultVerifyCertAndGetCRLDP reports as a CertificateVerificationException.
        if (certData != null) {
            x509Cert = createCertificateFromPEMData(certData);
        }
    }

    /**
     * Feeds the string's bytes, in the platform default charset, to the standard X.509
     * CertificateFactory; a parse failure prints the stack trace and returns null instead of
     * throwing.
     */
    public static X509Certificate createCertificateFromPEMData(String cert) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            return (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(cert.getBytes()));
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<String> getCRLDistributionPoints() {
        return mCRLDistPointList;
    }

    public void setCRLDistributionPoints(List<String> crlDistPointList) {
        this.mCRLDistPointList = crlDistPointList;
    }

    public void setCRLUrl(String crlDistPoint) {
        this.crlDistPoint = crlDistPoint;
    }

    public String getCRLUrl() {
        return crlDistPoint;
    }

    /**
     * Unwraps each wrapper to its recipient into a new list, keeping input order and any
     * duplicates.
     */
    public static List<EasRecipientEntity> convertEasRecipientList(List<CertificateCRLWrapper> crlWrapperList) {
        List<EasRecipientEntity> recipientList = new ArrayList<EasRecipientEntity>();
        for (CertificateCRLWrapper r : crlWrapperList) {
            recipientList.add(r.recipient);
        }
        return recipientList;
    }

    /**
     * Only the recipients' email addresses are compared; the parsed certificate and distribution
     * points play no part, so two wrappers for the same address are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }

        CertificateCRLWrapper wrp = (CertificateCRLWrapper) o;
        if (!recipient.getEmailAddress().equals(wrp.recipient.getEmailAddress())) {
            return false;
        }
        return true;
    }

    /**
     * Checks run in a fixed order: certificate present, recipient expiry, default validity of the
     * parsed certificate, then distribution point lookup. The first failure ends the call, so
     * distribution points are read only for a certificate that passed every earlier check.
     */
    public void defaultVerifyCertAndGetCRLDP(SMIMECertificateVerifier verifier)
            throws RevokedOrExpiredCertificateException, CRLNotFoundException,
            CertificateVerificationException {
        if (x509Cert == null) {
            throw new CertificateVerificationException("CertificateException - x509Cert is null");
        }
        verifier.checkExpired(recipient, false);
        // The two verifier exceptions pass through unchanged; any other exception from
        // checkDefaultValid is wrapped as CertificateVerificationException, so callers only see
        // the declared types.
        try {
            verifier.checkDefaultValid(x509Cert, true);
        } catch (CertificateVerificationException r) {
            throw r;
        } catch (RevokedOrExpiredCertificateException r2) {
            throw r2;
        } catch (Exception e) {
            throw new CertificateVerificationException("Error", e);
        }

        try {
            mCRLDistPointList = verifier.getCrlDistributionPoints(x509Cert);
        } catch (IOException e) {
            throw new CRLNotFoundException(e);
        }
        // A certificate without distribution points is reported like a missing CRL, so no caller
        // goes on to a revocation check with an empty list.
        if (mCRLDistPointList.isEmpty()) {
            throw new CRLNotFoundException();
        }
    }

    /**
     * Returns the result for the first CRL file, in crlFileList order, whose path matches any
     * distribution point and that has a CRL loaded; later matches are not consulted. With no match
     * it returns false, the same value as a not-revoked result.
     */
    public boolean verifyRevoked(List<CRLFileWrapper> crlFileList) {
        // Search a loaded crl matching one of the distribution points
        for (CRLFileWrapper crlFile : crlFileList) {
            for (String crlDistPoint: mCRLDistPointList) {
                if (crlFile.isSameCRLDPPath(crlDistPoint) && crlFile.hasCRL()) {
                    return verifyRevoked(crlFile, crlDistPoint);
                }
            }
        }
        return false;
    }

    /**
     * Asks the loaded CRL whether x509Cert is listed; crlLocalPath is used only in the debug log
     * line.
     */
    public boolean verifyRevoked(CRLFileWrapper crlFileWrapper, String crlLocalPath)  {
        X509CRL x509CRL = crlFileWrapper.getCRL();
        if (x509CRL.isRevoked(x509Cert)) {
            Log.d("CRL", recipient.getEmailAddress() + " is revoked : crl path : " + crlLocalPath);
            return true;
        }
        return false;
    }
}
