/*
 * Builds a throwaway RSA certificate authority for tests. Construction makes the CA key pair and a
 * self-signed CA certificate. user() then issues end-entity certificates signed by that CA with
 * increasing serial numbers, and crl() issues a CA-signed CRL that revokes whichever certificates
 * it is given. Every certificate and CRL starts one day before it is created, so it is already
 * valid when a test checks it.
 */
package com.brivirix.hd3.data.manager

import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.cert.X509CRL
import java.security.cert.X509Certificate
import java.util.Date
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.BasicConstraints
import org.bouncycastle.asn1.x509.CRLDistPoint
import org.bouncycastle.asn1.x509.CRLReason
import org.bouncycastle.asn1.x509.DistributionPoint
import org.bouncycastle.asn1.x509.DistributionPointName
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

/** A test CA that issues user certificates (naming a CRL distribution point) and a CRL revoking some. */
class TestCertificates {
    /**
     * Milliseconds in one day; every validity window here is measured in it.
     */
    private val day = 86_400_000L
    val caKeys: KeyPair = keys()
    /**
     * Self-signed: issuer and subject are the same name and it is signed with its own key. It has
     * serial 1, a critical CA basic constraint and no CRL distribution point.
     */
    val ca: X509Certificate = certificate(X500Name("CN=Test CA"), caKeys, X500Name("CN=Test CA"), caKeys.public, BigInteger.ONE, null, true)
    /**
     * Counter for user serials. It starts at 1, the CA's serial, and user() pre-increments it, so
     * the first user certificate gets 2, the next 3.
     */
    private var serial = 1L

    fun keys(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    /**
     * Signed with caKeys. The email goes into the subject as both CN and E, and through
     * certificate() into a subjectAlternativeName; a null crlUrl leaves out the distribution
     * point.
     */
    fun user(email: String, keys: KeyPair, crlUrl: String?): X509Certificate =
        certificate(X500Name("CN=Test CA"), caKeys, X500Name("CN=$email,E=$email"), keys.public, BigInteger.valueOf(++serial), crlUrl, false, email)

    fun crl(vararg revoked: X509Certificate): X509CRL {
        // thisUpdate is one day back and nextUpdate one day ahead, so the CRL counts as current
        // when it is checked.
        val builder = JcaX509v2CRLBuilder(ca, Date(System.currentTimeMillis() - day))
        builder.setNextUpdate(Date(System.currentTimeMillis() + day))
        // Each entry takes the certificate's serial, the current time and the keyCompromise
        // reason; with no arguments the CRL revokes nothing.
        revoked.forEach { builder.addCRLEntry(it.serialNumber, Date(), CRLReason.keyCompromise) }
        return JcaX509CRLConverter().getCRL(builder.build(JcaContentSignerBuilder("SHA256withRSA").build(caKeys.private)))
    }

    fun certificate(
        issuer: X500Name, issuerKeys: KeyPair, subject: X500Name, key: java.security.PublicKey, serial: BigInteger,
        crlUrl: String?, authority: Boolean, email: String? = null,
    ): X509Certificate {
        val now = System.currentTimeMillis()
        // Valid from one day before now to 30 days after.
        val builder = JcaX509v3CertificateBuilder(issuer, serial, Date(now - day), Date(now + 30 * day), subject, key)
        // The basic constraints extension is marked critical, and cA is true only when authority
        // is set.
        builder.addExtension(Extension.basicConstraints, true, BasicConstraints(authority))
        email?.let { builder.addExtension(Extension.subjectAlternativeName, false, GeneralNames(GeneralName(GeneralName.rfc822Name, it))) }
        crlUrl?.let {
            val point = DistributionPoint(DistributionPointName(GeneralNames(GeneralName(GeneralName.uniformResourceIdentifier, it))), null, null)
            builder.addExtension(Extension.cRLDistributionPoints, false, CRLDistPoint(arrayOf(point)))
        }
        return JcaX509CertificateConverter().getCertificate(builder.build(JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.private)))
    }
}
