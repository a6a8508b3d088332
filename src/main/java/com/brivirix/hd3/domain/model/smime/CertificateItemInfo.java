/*
 * Describes one certificate with its private key for use in S/MIME signing or encryption. The
 * constructor derives the public key, serial number and start date from the certificate and stores
 * the caller's subject name, email address, usage flags and key-usage text; no setters follow, so
 * an instance keeps those values. isSameKeyUsage compares the two usage flags of two items, and
 * equals identifies items by serial number alone.
 */
package com.brivirix.hd3.domain.model.smime;

import android.content.Context;

import com.google.common.collect.Lists;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class CertificateItemInfo {

    private final PrivateKey mPrivateKey;
    private final PublicKey mPublicKey;

    private final X509Certificate mCertificate;
    private final BigInteger mSerialNumber;
    /**
     * Built from just the constructor's certificate; getCertificates returns this list itself
     * rather than a copy.
     */
    private final ArrayList<X509Certificate> mCertificates;
    private final boolean mIsEncryptCertificate;
    private final boolean mIsSignatureCertificate;
    private final String mKeyUsageStr;

    private Date mFromDate;
    private String mSubjectDN;
    private String mEmailAddress;

    public CertificateItemInfo(Context context,
                               PrivateKey privateKey,
                               X509Certificate cert,
                               String subjectDN,
                               String emailAddress,
                               boolean signKeyUsages,
                               boolean encryptedUsages,
                               String keyUsageStr) {

        mPrivateKey = privateKey;
        // The public key, serial number and start date all come from cert, so a null cert ends in
        // a NullPointerException here.
        mPublicKey = cert.getPublicKey();
        mCertificate = cert;
        mCertificates = Lists.newArrayList(cert);
        mSerialNumber = cert.getSerialNumber();
        mFromDate = cert.getNotBefore();
        mSubjectDN = subjectDN;
        mEmailAddress = emailAddress;
        mIsSignatureCertificate = signKeyUsages;
        mIsEncryptCertificate = encryptedUsages;
        mKeyUsageStr = keyUsageStr;
    }

    public String getSubjectDN() {
        return mSubjectDN;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public BigInteger getSerialNumber() {
        return mSerialNumber;
    }

    public String getKeyUsageStr() {
        return mKeyUsageStr;
    }

    public boolean isEncryptCertificate() {
        return mIsEncryptCertificate;
    }

    public boolean isSignatureCertificate() {
        return mIsSignatureCertificate;
    }

    public PrivateKey getPrivateKey() {
        return mPrivateKey;
    }

    public PublicKey getPublicKey() {
        return mPublicKey;
    }

    public List<X509Certificate> getCertificates() {
        return mCertificates;
    }

    public X509Certificate getCertificate() {
        return mCertificate;
    }

    public Date getFromDate() {
        return mFromDate;
    }

    /**
     * True exactly when both items agree on the signature flag and on the encryption flag; the
     * four branches list the four matching combinations. For example, sign plus encrypt against
     * sign only gives false, and neither against neither gives true.
     */
    public boolean isSameKeyUsage(CertificateItemInfo info) {
        if (isSignatureCertificate() && isEncryptCertificate() && info.isSignatureCertificate() && info.isEncryptCertificate())
            return true;
        if (isSignatureCertificate() && !isEncryptCertificate() && info.isSignatureCertificate() && !info.isEncryptCertificate())
            return true;
        if (!isSignatureCertificate() && isEncryptCertificate() && !info.isSignatureCertificate() && info.isEncryptCertificate())
            return true;
        if (!isSignatureCertificate() && !isEncryptCertificate() && !info.isSignatureCertificate() && !info.isEncryptCertificate())
            return true;

        return false;
    }

    /**
     * Only serial numbers are compared; keys, dates, addresses and usage flags are ignored, and a
     * null serial number on this item would throw.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }

        if (!(o instanceof CertificateItemInfo))  {
            return false;
        }
        CertificateItemInfo info = (CertificateItemInfo) o;

        if (!mSerialNumber.equals(info.getSerialNumber())) {
            return false;
        }

        return true;
    }
}
