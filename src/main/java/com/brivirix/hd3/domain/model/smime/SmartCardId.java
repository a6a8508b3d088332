/*
 * Describes a smart card by its security Provider and a list of certificate entries; every key,
 * certificate and serial-number getter reads only the first entry.
 */
package com.brivirix.hd3.domain.model.smime;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class SmartCardId {
    private final ArrayList<CertificateItemInfo> certificateList;
    private final Provider provider;

    public SmartCardId(Provider provider, ArrayList<CertificateItemInfo> certificate) {
        this.provider = provider;
        this.certificateList = certificate;
    }

    public ArrayList<CertificateItemInfo> getCertificateList() {
        return certificateList;
    }

    /**
     * An empty list gives null here and in the other getters rather than throwing.
     */
    public PrivateKey getPrivateKey() {
        if (certificateList.isEmpty()) {
            return null;
        }

        return certificateList.get(0).getPrivateKey();
    }

    public PublicKey getPublicKey() {
        if (certificateList.isEmpty()) {
            return null;
        }

        return certificateList.get(0).getPublicKey();
    }

    public List<X509Certificate> getCertificates() {
        if (certificateList.isEmpty()) {
            return null;
        }

        return certificateList.get(0).getCertificates();
    }

    /**
     * Needs both a provider and a non-null certificate list in the first entry; an empty entry
     * list therefore gives false.
     */
    public boolean hasCertificates() {
        if (provider != null && getCertificates() != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first entry's serial number as a string; KeyAlias uses this value as its alias.
     */
    public String getSerialNumber() {
        if (certificateList.isEmpty()) {
            return null;
        }

        return certificateList.get(0).getSerialNumber().toString();
    }

    public Provider getProvider() {
        return provider;
    }
}
