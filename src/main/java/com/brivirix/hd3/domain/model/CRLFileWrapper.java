/*
 * Bundles a CRL distribution-point path with the X509CRL loaded from it, or with the exception
 * that loading raised. It can also hold a list of certificate wrappers to test for membership.
 */
package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.model.smime.CertificateCRLWrapper;

import java.security.cert.X509CRL;
import java.util.List;

/**
 * Wrapper Class for CRL file.
 *
 */
public class CRLFileWrapper {

    private String mCRLDPPath;
    private X509CRL mCRL;
    private Exception mException;

    List<CertificateCRLWrapper> mCertList;

    public CRLFileWrapper(String CDPPath, X509CRL crl, List<CertificateCRLWrapper> certList, Exception exception) {
        mCRLDPPath = CDPPath;
        mCRL = crl;
        mException = exception;

        mCertList = certList;
    }

    /**
     * Leaves mCertList null, so hasCRLItem always returns false for instances built this way.
     */
    public CRLFileWrapper(String CDPPath, X509CRL crl, Exception exception) {
        mCRLDPPath = CDPPath;
        mCRL = crl;
        mException = exception;
    }

    public X509CRL getCRL() {
        return mCRL;
    }

    /**
     * A CRL counts as present only when no exception was recorded, even if a CRL object was also
     * passed in.
     */
    public boolean hasCRL() {
        if (mException == null && mCRL != null) {
            return true;
        }

        return false;
    }

    /**
     * Throws NullPointerException if the stored path is null. A null argument simply yields false.
     */
    public boolean isSameCRLDPPath(String CDPPath) {
        if (mCRLDPPath.equals(CDPPath)) {
            return true;
        }

        return false;
    }

    public String getCRLDPPath() {
        return mCRLDPPath;
    }

    public Exception getException() {
        return mException;
    }

    public boolean hasCRLItem(CertificateCRLWrapper item) {
        if (mCertList != null && mCertList.contains(item)) {
            return true;
        }

        return false;
    }
}
