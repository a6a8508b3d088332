/*
 * Contract holding an S/MIME draft's public certificate, a timeout that can be started, checked
 * and cleared, and an encrypted draft saver factory.
 */
package com.brivirix.hd3.domain.repository;

import com.brivirix.hd3.domain.composer.SMIMEDraftSaver;

import java.security.cert.X509Certificate;

public interface DraftPublicCertRepository {

    X509Certificate getPublicCertificate();

    void setPublicCertificate(X509Certificate smimeCertificate);

    boolean moveToCardDetected();
    void startTimeOut();
    void checkTimeout();
    void clearTimeOut();

    SMIMEDraftSaver createEncryptedSMIMEDraftSaver();
}
