/*
 * Checks certificate revocation lookup against a live LDAP listener. Each test starts an in-memory
 * UnboundID directory on a free loopback port, issues user certificates whose CRL distribution
 * point is an LDAP URL into that directory, and then drives the app's CRL downloader and
 * certificate repository. wrapper reads the distribution points back out of the certificate
 * through SMIMECertificateVerifierImpl, so the downloader follows the URL embedded in the
 * certificate, not crlUrl's string directly. publishCrl must run before a download for the CRL
 * entry to exist, and tests that never publish take the missing-entry path.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.data.repository.LDAPRecipient
import com.brivirix.hd3.data.repository.LDAPServerConfig
import com.brivirix.hd3.domain.model.smime.CertificateCRLWrapper
import com.unboundid.ldap.listener.InMemoryDirectoryServer
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig
import com.unboundid.ldap.listener.InMemoryListenerConfig
import com.unboundid.ldap.sdk.Attribute
import com.unboundid.ldap.sdk.Entry
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

@RunWith(RobolectricTestRunner::class)
class CertificateRevocationJobsTest {
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    private val factory get() = app.domainFactory
    private val certificates = TestCertificates()
    private lateinit var directory: InMemoryDirectoryServer

    @Before
    fun setUp() {
        // Domain objects from app.domainFactory are used only after the application's start job
        // finishes, so every test blocks on it first.
        runBlocking { app.startJob.join() }
        val config = InMemoryDirectoryServerConfig("dc=example,dc=test")
        // With no schema the server skips schema checking, which lets publishCrl add
        // cRLDistributionPoint entries and the binary attribute option without defining them.
        config.schema = null
        // Port 0 lets the system pick a free port, so crlUrl and the LDAPServerConfig below read
        // directory.listenPort afterwards; the null socket factory gives plain LDAP.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null))
        directory = InMemoryDirectoryServer(config)
        directory.startListening()
        // The base entry must exist before any cn=...,dc=example,dc=test entry can be added
        // beneath it.
        directory.add(Entry("dc=example,dc=test", Attribute("objectClass", "domain"), Attribute("dc", "example")))
    }

    @After
    fun tearDown() = directory.shutDown(true)

    private fun crlUrl(run: String) = "ldap://127.0.0.1:${directory.listenPort}/cn=$run,dc=example,dc=test?certificateRevocationList;binary"

    private fun publishCrl(run: String, crl: ByteArray) =
        directory.add(Entry("cn=$run,dc=example,dc=test", Attribute("objectClass", "cRLDistributionPoint"), Attribute("cn", run),
            Attribute("certificateRevocationList;binary", crl)))

    private fun wrapper(email: String, run: String): CertificateCRLWrapper {
        val certificate = certificates.user(email, certificates.keys(), crlUrl(run))
        val wrapper = CertificateCRLWrapper(LDAPRecipient(email, certificate.encoded, 1))
        // Only getCrlDistributionPoints is called on this verifier, so the downloader it is given
        // has no LDAP servers.
        val verifier = SMIMECertificateVerifierImpl(factory.certificateRepository) { factory.createCRLDownloader(factory.certificateRepository, emptyList()) }
        wrapper.setCRLDistributionPoints(verifier.getCrlDistributionPoints(certificate))
        return wrapper
    }

    @Test
    fun aRevokedCertificateIsFoundThroughACrlFetchedFromLdap() {
        val revoked = wrapper("revoked@example.test", "crl1")
        val good = wrapper("good@example.test", "crl1")
        // The CRL lists only the revoked wrapper's certificate, although both wrappers share the
        // same distribution point.
        publishCrl("crl1", certificates.crl(x509(revoked)).encoded)
        val ldap = LDAPServerConfig(serverAddress = "127.0.0.1", serverPort = directory.listenPort, baseDN = "dc=example,dc=test")

        // Both wrappers point at the same URL, hence a single CRL result; false selects the strict
        // handling that the missing-CRL test contrasts with true.
        val crls = factory.createCRLDownloader(factory.certificateRepository, listOf(ldap)).downloadCRLList(listOf(revoked, good), false, 10_000)

        assertEquals(1, crls.size)
        assertTrue(crls.single().hasCRL())
        // verifyCRLAndUpdateDB returns the wrappers it found revoked and, as the next asserts
        // show, also marks their recipients.
        assertEquals(listOf(revoked), factory.certificateRepository.verifyCRLAndUpdateDB(listOf(revoked, good), crls, true))
        assertTrue(revoked.recipient.isRevoked)
        assertFalse(good.recipient.isRevoked)
    }

    @Test
    fun aMissingCrlIsKeptAsAnErrorUnlessLenient() {
        val wrapper = wrapper("nobody@example.test", "absent")
        // Run absent is never published, so the lookup fails; strict mode keeps the failure on the
        // result, while lenient mode leaves exception null.
        val strict = factory.createCRLDownloader(factory.certificateRepository, emptyList()).downloadCRLList(listOf(wrapper), false, 10_000)
        assertFalse(strict.single().hasCRL())
        assertNotNull(strict.single().exception)
        val lenient = factory.createCRLDownloader(factory.certificateRepository, emptyList()).downloadCRLList(listOf(wrapper), true, 10_000)
        assertEquals(null, lenient.single().exception)
    }

    @Test
    fun aKeptCrlIsUsedUntilItExpires() {
        val wrapper = wrapper("cached@example.test", "crl2")
        // crl() with no arguments revokes nothing, so the check must come back not revoked.
        publishCrl("crl2", certificates.crl().encoded)
        val url = crlUrl("crl2")
        assertFalse(factory.certificateRepository.getCRL(url).isRevoked(x509(wrapper)))
        // After the entry is deleted a second getCRL still returns a CRL, which can only come from
        // what the repository kept from the first fetch.
        directory.delete("cn=crl2,dc=example,dc=test")
        assertNotNull(factory.certificateRepository.getCRL(url))
    }

    /**
     * Turns the recipient's stored certificate bytes back into a certificate object for crl() and
     * isRevoked.
     */
    private fun x509(wrapper: CertificateCRLWrapper) =
        CertificateCRLWrapper.createCertificateFromPEMData(wrapper.recipient.certificate)
}
