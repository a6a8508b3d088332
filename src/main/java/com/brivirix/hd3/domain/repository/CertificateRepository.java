/*
 * Contract for certificate revocation and trust data: fetching an X509CRL by URI, refreshing CRLs,
 * supplying trust and intermediate anchor sets, checking certificate wrappers against CRL files,
 * and marking records revoked by id.
 */
package com.brivirix.hd3.domain.repository;

import com.brivirix.hd3.domain.entity.LDAPServerConfigEntity;
import com.brivirix.hd3.domain.exception.CertificateVerificationException;
import com.brivirix.hd3.domain.exception.InvalidUriException;
import com.brivirix.hd3.domain.exception.RevokedOrExpiredCertificateException;
import com.brivirix.hd3.domain.model.CRLFileWrapper;
import com.brivirix.hd3.domain.model.smime.CertificateCRLWrapper;

import java.io.IOException;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.util.List;
import java.util.Set;

public interface CertificateRepository {

    X509CRL getCRL(String urlHttpUri) throws CertificateVerificationException, IOException, InvalidUriException;
    /**
     * Same fetch as above, but it also passes an LDAP server configuration.
     */
    X509CRL getCRL(String urlHttpUri, LDAPServerConfigEntity ldap) throws CertificateVerificationException, IOException, InvalidUriException;

    /**
     * allCRL selects a refresh of every CRL; the int result is returned to the caller.
     */
    int refreshCRL(boolean allCRL);

    Set<TrustAnchor> getTrustAnchors();
    Set<TrustAnchor> getIntermediateAnchors();

    /**
     * Takes certificate and CRL file wrapper lists, may throw
     * RevokedOrExpiredCertificateException, and returns a list of certificate wrappers.
     */
    List<CertificateCRLWrapper> verifyCRLAndUpdateDB(List<CertificateCRLWrapper> certificateCRLWrappers,
                                                     List<CRLFileWrapper> crlFileWrappers,
                                                     boolean forceUpdate) throws RevokedOrExpiredCertificateException;

    /**
     * Applies the same newValue to every id in the set.
     */
    void updateRevoked(Set<Long> ids, boolean newValue);
}
