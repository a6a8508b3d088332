package com.brivirix.hd3.domain.smime;

import android.content.Context;

import com.brivirix.hd3.domain.entity.EasRecipientEntity;
import com.brivirix.hd3.domain.exception.CRLNotFoundException;
import com.brivirix.hd3.domain.exception.CertificateVerificationException;
import com.brivirix.hd3.domain.exception.RevokedOrExpiredCertificateException;
import com.brivirix.hd3.domain.model.smime.CertificateCRLWrapper;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * S/MIME certificate checks. A failed check is reported by throwing, never by a return value.
 */
public interface SMIMECertificateVerifier {

    /**
     * Recipient의 유효여부를 체크한다.
     *
     * @param checkCRL CDP Validation 체크 여부
     * @throws CRLNotFoundException CRL 파일이 없는 경우
     * @throws RevokedOrExpiredCertificateException 만료 혹은 revoked된 경우
     */
    void checkValid(EasRecipientEntity recipientEntity, boolean checkCRL)
            throws CertificateVerificationException, RevokedOrExpiredCertificateException, CRLNotFoundException;

    /**
     * Unlike checkValid, this does not declare CRLNotFoundException.
     */
    void checkDefaultValid(X509Certificate certificate, boolean checkCRL)
            throws CertificateVerificationException, RevokedOrExpiredCertificateException;

    /**
     * 만료된 인증서를 체크한다.
     * @param checkCRL CRL 체크 여부
     * @throws RevokedOrExpiredCertificateException 만료된 경우
     */
    void checkExpired(EasRecipientEntity recipientEntity, boolean checkCRL)
            throws RevokedOrExpiredCertificateException;

    /**
     * CRL 정책
     */
    List<String> checkDistPointList(X509Certificate certificate)
            throws CRLNotFoundException;

    /**
     * Takes and returns lists of CertificateCRLWrapper. isOCSP is passed as a flag alongside the
     * list.
     */
    List<CertificateCRLWrapper> verifyCRLAndUpdateDB(Context localContext,
                                            List<CertificateCRLWrapper> requiredVerifyList,
                                            boolean isOCSP)
            throws RevokedOrExpiredCertificateException;

    List<String> getCrlDistributionPoints(final X509Certificate certificate) throws IOException;
}
