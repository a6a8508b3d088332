package com.brivirix.hd3.data.manager

import android.content.Context
import com.brivirix.hd3.domain.entity.EasRecipientEntity
import com.brivirix.hd3.domain.exception.CRLNotFoundException
import com.brivirix.hd3.domain.exception.CertificateVerificationException
import com.brivirix.hd3.domain.exception.RevokedOrExpiredCertificateException
import com.brivirix.hd3.domain.manager.ICRLDownloader
import com.brivirix.hd3.domain.model.smime.CertificateCRLWrapper
import com.brivirix.hd3.domain.repository.CertificateRepository
import com.brivirix.hd3.domain.smime.SMIMECertificateVerifier
import java.io.IOException
import java.security.cert.CertPathBuilder
import java.security.cert.CertStore
import java.security.cert.CollectionCertStoreParameters
import java.security.cert.PKIXBuilderParameters
import java.security.cert.X509CertSelector
import java.security.cert.X509Certificate
import org.bouncycastle.asn1.x509.CRLDistPoint
import org.bouncycastle.asn1.x509.DistributionPointName
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils

/**
 * Checks a certificate's dates, its chain to the trusted anchors and, through the CRLs its
 * distribution points name, that it isn't revoked.
 */
class SMIMECertificateVerifierImpl(
    private val certificateRepository: CertificateRepository,
    private val crlDownloader: () -> ICRLDownloader,
) : SMIMECertificateVerifier {

    override fun checkValid(recipientEntity: EasRecipientEntity, checkCRL: Boolean) {
        checkExpired(recipientEntity, false)
        val wrapper = CertificateCRLWrapper(recipientEntity)
        wrapper.defaultVerifyCertAndGetCRLDP(this)
        if (checkCRL) {
            val crls = crlDownloader().downloadCRLList(listOf(wrapper), false, CRL_TIMEOUT)
            if (crls.none { it.hasCRL() }) throw CRLNotFoundException(crls.firstNotNullOfOrNull { it.exception })
            if (wrapper.verifyRevoked(crls)) throw RevokedOrExpiredCertificateException("${recipientEntity.emailAddress} is revoked", true)
        }
    }

    /** Dates, then the chain to a trusted anchor (revocation is checked on the CRLs, by checkValid). */
    override fun checkDefaultValid(certificate: X509Certificate, checkCRL: Boolean) {
        try {
            certificate.checkValidity()
        } catch (e: Exception) {
            throw RevokedOrExpiredCertificateException("expired: ${certificate.subjectX500Principal}", false)
        }
        try {
            val selector = X509CertSelector().apply { this.certificate = certificate }
            val parameters = PKIXBuilderParameters(certificateRepository.trustAnchors, selector)
            val intermediates = certificateRepository.intermediateAnchors.map { it.trustedCert } + certificate
            parameters.addCertStore(CertStore.getInstance("Collection", CollectionCertStoreParameters(intermediates)))
            parameters.isRevocationEnabled = false
            CertPathBuilder.getInstance("PKIX").build(parameters)
        } catch (e: Exception) {
            throw CertificateVerificationException("no trusted chain for ${certificate.subjectX500Principal}", e)
        }
    }

    override fun checkExpired(recipientEntity: EasRecipientEntity, checkCRL: Boolean) {
        if (!recipientEntity.isValid()) throw RevokedOrExpiredCertificateException("${recipientEntity.emailAddress} is expired", false)
        if (checkCRL && recipientEntity.isRevoked) throw RevokedOrExpiredCertificateException("${recipientEntity.emailAddress} is revoked", true)
    }

    override fun checkDistPointList(certificate: X509Certificate): List<String> =
        try {
            getCrlDistributionPoints(certificate).ifEmpty { throw CRLNotFoundException() }
        } catch (e: IOException) {
            throw CRLNotFoundException(e)
        }

    /** Downloads the CRLs of [requiredVerifyList] and marks the revoked; returns the revoked ones. */
    override fun verifyCRLAndUpdateDB(localContext: Context, requiredVerifyList: List<CertificateCRLWrapper>, isOCSP: Boolean): List<CertificateCRLWrapper> {
        requiredVerifyList.filter { it.crlDistributionPoints == null }.forEach { wrapper ->
            runCatching { wrapper.defaultVerifyCertAndGetCRLDP(this) }
        }
        val crls = crlDownloader().downloadCRLList(requiredVerifyList, true, CRL_TIMEOUT)
        return certificateRepository.verifyCRLAndUpdateDB(requiredVerifyList, crls, true)
    }

    /** The URIs of the certificate's CRL distribution points. */
    override fun getCrlDistributionPoints(certificate: X509Certificate): List<String> {
        val value = certificate.getExtensionValue(Extension.cRLDistributionPoints.id) ?: return emptyList()
        val points = CRLDistPoint.getInstance(JcaX509ExtensionUtils.parseExtensionValue(value))
        return points.distributionPoints.mapNotNull { it.distributionPoint }
            .filter { it.type == DistributionPointName.FULL_NAME }
            .flatMap { GeneralNames.getInstance(it.name).names.toList() }
            .filter { it.tagNo == GeneralName.uniformResourceIdentifier }
            .map { it.name.toString() }
    }

    private companion object {
        const val CRL_TIMEOUT = 30_000
    }
}
