/*
 * Resolves a CRL address to a parsed X509CRL. It serves the stored bytes while lifeTime says they
 * are current, and otherwise downloads over HTTP(S) or LDAP(S), parses the result and stores it
 * with the current time. refreshCRL sends the stored addresses through the same download path.
 * Trust anchors are the platform's accepted issuers plus the self-signed CAs from in-app identity
 * chains, while the other in-app CAs become intermediate anchors. verifyCRLAndUpdateDB sets
 * revocation state on recipients in memory only, and updateRevoked is what writes the flag to the
 * recipient table.
 */
package com.brivirix.hd3.data.repository

import com.brivirix.hd3.api.base.SharedOkHttpClient
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.domain.certificatge.CertificateLifeTime
import com.brivirix.hd3.domain.entity.LDAPServerConfigEntity
import com.brivirix.hd3.domain.exception.CertificateVerificationException
import com.brivirix.hd3.domain.exception.InvalidUriException
import com.brivirix.hd3.domain.exception.RevokedOrExpiredCertificateException
import com.brivirix.hd3.domain.model.CRLFileWrapper
import com.brivirix.hd3.domain.model.smime.CertificateCRLWrapper
import com.brivirix.hd3.domain.repository.CertificateKeyRepository
import com.brivirix.hd3.domain.repository.CertificateRepository
import com.brivirix.hd3.domain.repository.LDAPRepository
import com.brivirix.hd3.domain.status.CRLReason
import java.io.IOException
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.TrustAnchor
import java.security.cert.X509CRL
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Request

/**
 * Certificate revocation lists, fetched over HTTP or LDAP and kept (table CRL) until they expire,
 * and the certificates that are trusted: the platform's and the CAs of the in-app identities.
 */
class CertificateRepositoryImpl(
    private val database: () -> RendaVanDatabase,
    private val ldapRepository: () -> LDAPRepository,
    private val keyRepository: () -> CertificateKeyRepository,
    private val lifeTime: CertificateLifeTime,
) : CertificateRepository {

    override fun getCRL(urlHttpUri: String): X509CRL = crl(urlHttpUri, null)

    override fun getCRL(urlHttpUri: String, ldap: LDAPServerConfigEntity?): X509CRL = crl(urlHttpUri, ldap)

    private fun crl(url: String, ldap: LDAPServerConfigEntity?): X509CRL {
        // A stored row is tried first. If its bytes no longer parse, parse throws
        // CertificateVerificationException, which reaches the caller instead of leading to a
        // download.
        database().cRLQueries.findByUrl(url).executeAsOneOrNull()?.let { row ->
            val cached = parse(row.data_, url)
            // lastUpdate is the time download wrote when it stored the row, so expiry is judged
            // from both the CRL itself and the time it was fetched.
            if (!lifeTime.isCRLExpired(cached, row.lastUpdate)) return cached
        }
        return download(url, ldap)
    }

    private fun download(url: String, ldap: LDAPServerConfigEntity?): X509CRL {
        val scheme = url.substringBefore(':').lowercase()
        val data = when (scheme) {
            "http", "https" -> SharedOkHttpClient.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("CRL $url: HTTP ${response.code}")
                // A non-success status throws IOException carrying the HTTP code. The LDAP branch
                // uses the given server config when there is one and the repository's own lookup
                // otherwise, and a null result also becomes IOException.
                response.body!!.bytes()
            }
            "ldap", "ldaps" -> (if (ldap == null) ldapRepository().downloadUrl(url, arrayOf(CRL_ATTRIBUTE))
                else ldapRepository().downloadUrl(url, ldap, arrayOf(CRL_ATTRIBUTE))) ?: throw IOException("CRL $url: no $CRL_ATTRIBUTE")
            else -> throw InvalidUriException("not a CRL address: $url")
        }
        // Parsing comes before insertOrReplace, so bytes that are not a CRL are never stored. The
        // row's lastUpdate becomes lifeTime.now.
        val crl = parse(data, url)
        database().cRLQueries.insertOrReplace(url, data, lifeTime.now)
        return crl
    }

    private fun parse(data: ByteArray, url: String): X509CRL = try {
        // Any failure, whether from the factory or from the cast, is rethrown as
        // CertificateVerificationException naming the address.
        CertificateFactory.getInstance("X.509").generateCRL(data.inputStream()) as X509CRL
    } catch (e: Exception) {
        throw CertificateVerificationException("not a CRL: $url", e)
    }

    /** Downloads every kept CRL again ([allCRL]) or only the expired ones; returns how many were. */
    override fun refreshCRL(allCRL: Boolean): Int {
        var count = 0
        for (url in database().cRLQueries.selectUrls().executeAsList()) {
            // Each address is looked up again, and a row that is gone by then is skipped.
            val row = database().cRLQueries.findByUrl(url).executeAsOneOrNull() ?: continue
            // A row whose stored bytes no longer parse counts as expired, so it is downloaded
            // again even when allCRL is false.
            val expired = runCatching { lifeTime.isCRLExpired(parse(row.data_, url), row.lastUpdate) }.getOrDefault(true)
            if (!allCRL && !expired) continue
            // No LDAP config is passed, so LDAP addresses use the repository's default lookup.
            // Failed downloads are swallowed and not counted.
            if (runCatching { download(url, null) }.isSuccess) count++
        }
        return count
    }

    override fun getTrustAnchors(): Set<TrustAnchor> {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory load the platform's default trust store.
        factory.init(null as KeyStore?)
        val platform = factory.trustManagers.filterIsInstance<X509TrustManager>().flatMap { it.acceptedIssuers.toList() }
        // Only self-signed CAs (subject equals issuer) join the platform issuers, so every in-app
        // CA lands in exactly one of this set and getIntermediateAnchors.
        return (platform + inAppAuthorities().filter { it.subjectX500Principal == it.issuerX500Principal })
            .mapTo(HashSet()) { TrustAnchor(it, null) }
    }

    override fun getIntermediateAnchors(): Set<TrustAnchor> =
        inAppAuthorities().filter { it.subjectX500Principal != it.issuerX500Principal }.mapTo(HashSet()) { TrustAnchor(it, null) }

    /** The CA certificates in the chains of the in-app identities. */
    private fun inAppAuthorities(): List<X509Certificate> =
        keyRepository().getSMIMEInAppIDCertificatesList().flatMap { it.certificates.orEmpty() }.filter { it.basicConstraints >= 0 }

    /**
     * Marks each certificate found on one of [crlFileWrappers] revoked and returns those; a
     * certificate none of them covers is marked CRL_NOT_FOUND when [forceUpdate].
     */
    override fun verifyCRLAndUpdateDB(
        certificateCRLWrappers: List<CertificateCRLWrapper>,
        crlFileWrappers: List<CRLFileWrapper>,
        forceUpdate: Boolean,
    ): List<CertificateCRLWrapper> {
        val revoked = mutableListOf<CertificateCRLWrapper>()
        for (wrapper in certificateCRLWrappers) {
            // A certificate is covered when some file that has a CRL matches one of its
            // distribution points. A certificate with no distribution points is never covered.
            val covered = crlFileWrappers.any { file -> file.hasCRL() && wrapper.crlDistributionPoints.orEmpty().any { file.isSameCRLDPPath(it) } }
            wrapper.recipient.isRevoked = covered && wrapper.verifyRevoked(crlFileWrappers)
            // The reason is rewritten every time, so an earlier CRL_NOT_FOUND is cleared to NONE
            // once a CRL covers the certificate or when forceUpdate is false. For example, not
            // covered with forceUpdate true gives CRL_NOT_FOUND and isRevoked false.
            wrapper.recipient.cRLReason = if (!covered && forceUpdate) CRLReason.CRL_NOT_FOUND else CRLReason.NONE
            if (wrapper.recipient.isRevoked) revoked += wrapper
        }
        return revoked
    }

    override fun updateRevoked(ids: Set<Long>, newValue: Boolean) {
        // The flag is stored as 1 or 0 for every id in the set, in one statement.
        database().easRecipientQueries.updateRevoked(if (newValue) 1L else 0L, ids)
    }

    private companion object {
        /**
         * The ";binary" option asks the LDAP server for the attribute's raw encoded value, which
         * parse then reads.
         */
        const val CRL_ATTRIBUTE = "certificateRevocationList;binary"
    }
}
