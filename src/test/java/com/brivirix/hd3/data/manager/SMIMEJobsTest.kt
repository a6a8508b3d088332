package com.brivirix.hd3.data.manager

import android.os.Bundle
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.model.smime.SMIMERfc822File
import com.brivirix.hd3.domain.model.smime.SMIMEStatus
import com.brivirix.hd3.domain.platform.cypher.file.SMIMEFile
import java.io.ByteArrayOutputStream
import java.security.KeyStore
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

/** Mail signed and encrypted with the S/MIME identity the app configuration hands in, then opened again. */
@RunWith(RobolectricTestRunner::class)
class SMIMEJobsTest {
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    private val factory get() = app.domainFactory
    private val email = "user@example.com"
    private lateinit var account: AccountEntity
    private var inbox = 0L

    @Before
    fun setUp() {
        runBlocking { app.startJob.join() }
        account = factory.accountRepository.createEmptyAccount().apply { emailAddress = email; displayName = "User"; protocolType = 1 }
        factory.accountRepository.save(account)
        inbox = factory.mailboxRepository.save(factory.mailboxRepository.createEmptyMailbox().apply {
            accountKey = account.id; type = MailboxType.TYPE_INBOX; serverId = "INBOX"; displayName = "Inbox"
        })
        val certificates = TestCertificates()
        val keys = certificates.keys()
        val store = KeyStore.getInstance("PKCS12").apply { load(null) }
        store.setKeyEntry("user", keys.private, "pw".toCharArray(), arrayOf(certificates.user(email, keys, null), certificates.ca))
        val pkcs12 = ByteArrayOutputStream().also { store.store(it, "pw".toCharArray()) }.toByteArray()
        factory.appConfigManager.updatePersonalAppConfig(Bundle().apply {
            putString("UserSMIMESignCertificate", Base64.getEncoder().encodeToString(pkcs12))
            putString("UserSMIMESignCertificate_MI_CERT_PW", "pw")
        })
    }

    private fun message(subject: String): MessageEntity = factory.messageRepository.createEmptyMessage().apply {
        accountKey = account.id
        mailboxKey = inbox
        this.subject = subject
        from = "User <$email>"
        to = "User <$email>"
        timeStamp = 1_700_000_000_000
        text = "Body of $subject"
        html = "<p>Body of $subject</p>"
    }.also { factory.messageRepository.save(it) }

    private fun base64(text: String) = Base64.getEncoder().encodeToString(text.toByteArray())

    private fun secured(message: MessageEntity) = String(SMIMEFile(factory.fileManager, message.id).newBufferedInputStream().use { it.readBytes() })

    @Test
    fun aSignedAndEncryptedMessageIsDecryptedAndVerifiedOnRead() {
        val message = message("Secret")
        val status = factory.sMIMEManager.makeRfc822Output(account, message, "User", false, SMIMEFile(factory.fileManager, message.id), true, true, false)

        assertEquals(SMIMEStatus.SUCCESS, status)
        assertTrue(secured(message).contains("application/pkcs7-mime"))
        assertFalse(secured(message).contains(base64("Body of Secret")))
        assertEquals(SMIMEStatus.SUCCESS, factory.sMIMEManager.decryptOrVerify(account, message, null).status)
        val opened = String(SMIMERfc822File(factory.fileManager, account.id, message.id).newBufferedInputStream().use { it.readBytes() })
        assertTrue(opened.contains("Subject: Secret"))
        assertTrue(opened.contains(base64("Body of Secret")))
    }

    @Test
    fun aTamperedSignedMessageFailsVerification() {
        val message = message("Signed")
        val file = SMIMEFile(factory.fileManager, message.id)
        assertEquals(SMIMEStatus.SUCCESS, factory.sMIMEManager.makeRfc822Output(account, message, "User", false, file, true, false, false))
        val tampered = secured(message).replace(base64("Body of Signed"), base64("Body of Forged"))
        assertFalse(tampered == secured(message))
        file.newBufferedOutputStream().use { it.write(tampered.toByteArray()) }

        assertEquals(SMIMEStatus.ERR_CMS_VERIFY, factory.sMIMEManager.decryptOrVerify(account, message, null).status)
    }

    @Test
    fun aRecipientWithoutACertificateStopsEncryption() {
        val message = message("Elsewhere").apply { to = "Other <other@example.com>" }
        val status = factory.sMIMEManager.makeRfc822Output(account, message, "User", false, SMIMEFile(factory.fileManager, message.id), false, true, false)
        assertEquals(SMIMEStatus.SMIME_RECIPIENTS_CERTIFICATE_ERROR, status)
    }
}
