/*
 * Turns a set of certificates into their revocation lists. Every distribution point named by any
 * of the certificates is fetched exactly once, on a worker thread from a pool made for this call.
 * Each result is tied back to the certificates that name that point. Downloads run one after
 * another, because each future is awaited before the next is submitted. The pool is shut down
 * however the call ends.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.entity.LDAPServerConfigEntity
import com.brivirix.hd3.domain.manager.ICRLDownloader
import com.brivirix.hd3.domain.model.CRLFileWrapper
import com.brivirix.hd3.domain.model.smime.CertificateCRLWrapper
import com.brivirix.hd3.domain.repository.CertificateRepository
import com.unboundid.ldap.sdk.LDAPURL
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Fetches, once each, the CRLs that the certificates' distribution points name, through
 * [certificateRepo]; an LDAP point is read with the directory server of [ldapSettings] at its
 * host (the first one when none is). [timeout] (milliseconds) bounds each download; a failed one
 * is kept with its error unless [lenientCRLCheck], which keeps it as simply absent.
 */
class CRLDownloaderImpl(
    private val certificateRepo: CertificateRepository,
    private val ldapSettings: List<LDAPServerConfigEntity>,
) : ICRLDownloader {

    override fun downloadCRLList(recipientList: List<CertificateCRLWrapper>, lenientCRLCheck: Boolean, timeout: Int): List<CRLFileWrapper> {
        val executor = Executors.newCachedThreadPool()
        try {
            // distinct keeps a point named by several certificates to a single download. An empty
            // input, or certificates with no points, gives an empty list.
            return recipientList.flatMap { it.crlDistributionPoints.orEmpty() }.distinct().map { url ->
                val users = recipientList.filter { url in it.crlDistributionPoints.orEmpty() }
                val future = executor.submit<java.security.cert.X509CRL> { download(url) }
                try {
                    // Waiting here bounds each download on its own. With timeout 5000, a point
                    // that takes six seconds throws TimeoutException, and the next point still
                    // gets its full five seconds.
                    val crl = future.get(timeout.toLong(), TimeUnit.MILLISECONDS)
                    CRLFileWrapper(url, crl, users, null)
                } catch (e: Exception) {
                    // Interrupts the worker so that a timed-out or failed download stops holding
                    // its thread. The wrapper then carries no CRL, and it carries the error only
                    // when the check is strict.
                    future.cancel(true)
                    CRLFileWrapper(url, null, users, if (lenientCRLCheck) null else e)
                }
            }
        } finally {
            // shutdownNow also interrupts any worker still running if the mapping throws midway.
            executor.shutdownNow()
        }
    }

    private fun download(url: String) = if (url.startsWith("ldap", ignoreCase = true)) {
        // A URL that LDAPURL can't parse gives a null host. A null host matches no server, so the
        // first configured server is used; with no servers at all, null is passed on.
        val host = runCatching { LDAPURL(url).host }.getOrNull()
        val ldap = ldapSettings.firstOrNull { it.serverAddress.equals(host, ignoreCase = true) } ?: ldapSettings.firstOrNull()
        certificateRepo.getCRL(url, ldap)
    } else {
        certificateRepo.getCRL(url)
    }
}
