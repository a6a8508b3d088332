/*
 * Certificate store addressed by string alias: it lists identity certificates, fetches a public
 * certificate, builds a single identity certificate and tests whether an alias or any certificates
 * exist.
 */
package com.brivirix.hd3.domain.smime;

import com.brivirix.hd3.domain.model.smime.IDCertificate;
import com.brivirix.hd3.domain.model.smime.NxCertificate;

import java.util.List;

public interface AbstractKeyStore {
    List<IDCertificate> getIDCertificateList();
    NxCertificate getPublicCertificate(String alias);
    IDCertificate createIDCertificate(String alias, boolean checkExpire);
    boolean exist(String alias);
    boolean hasCertificates(boolean onlyEncryption);
}
