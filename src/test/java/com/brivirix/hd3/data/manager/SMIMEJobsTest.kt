/*
 * Runs end-to-end S/MIME checks against a live IMAP account under Robolectric. Before each test,
 * setUp waits for app startup and installs a PKCS12 signing identity through the personal app
 * configuration. The send helper saves a message into the outbox, runs OutgoingInteractor and
 * polls the server inbox until the subject appears. The read helper then syncs the local inbox,
 * finds the message by subject, queues a body fetch and runs the engine again. Every subject sent
 * or injected is recorded so tearDown can flag and expunge those messages in INBOX and Sent.
 */
package com.brivirix.hd3.data.manager

import android.os.Bundle
import com.brivirix.hd3.data.interactor.message.OutgoingInteractor
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.consts.AccountProtocolType
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.model.SearchParams
import com.brivirix.hd3.domain.model.smime.SMIMERfc822File
import com.brivirix.hd3.domain.model.smime.SMIMEStatus
import com.brivirix.hd3.domain.model.smime.SMIMEUiStatus
import com.brivirix.hd3.domain.platform.cypher.file.SMIMEFile
import com.brivirix.hd3.domain.utils.mime.mail.Flag
import com.brivirix.hd3.domain.utils.mime.mail.Folder
import com.brivirix.hd3.engine.IEngineFactoryImpl
import com.rework.replacement.TestUser
import com.rework.replacement.TestUser.ADDRESS
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.bouncycastle.asn1.x500.X500Name
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

/**
 * Mail signed and encrypted with the S/MIME identity the app configuration hands in, sent through
 * OutgoingInteractor to the IMAP account's own address (dovecot and postfix of stubs/servers/start),
 * synced back and opened when its body is fetched. Subjects are unique to the run.
 */
@RunWith(RobolectricTestRunner::class)
class SMIMEJobsTest {
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    private val factory get() = app.domainFactory
    /**
     * An eight-character random suffix is added to every subject so that messages left on the
     * server by other runs do not match this run's subject searches.
     */
    private val run = UUID.randomUUID().toString().take(8)
    /**
     * Both send and the tamper test add to this list before any assertion can fail, so tearDown
     * still removes those messages when a test stops midway.
     */
    private val leftSubjects = ArrayList<String>()
    private lateinit var account: AccountEntity

    @Before
    fun setUp() {
        // Blocks until the application's start job has finished, before the factory is used to
        // build the account.
        runBlocking { app.startJob.join() }
        account = TestUser.mailAccount(factory)
        val certificates = TestCertificates()
        val keys = certificates.keys()
        // identity receives the user certificate for ADDRESS first and certificates.ca after it,
        // so the stored chain lists the user certificate first.
        identity(keys, certificates.user(ADDRESS, keys, null), certificates.ca)
    }

    /** The app configuration's signing identity: [keys] with the certificate [chain]. */
    private fun identity(keys: KeyPair, vararg chain: X509Certificate) {
        // load(null) initialises an empty store, because setKeyEntry throws on a KeyStore that was
        // never loaded.
        val store = KeyStore.getInstance("PKCS12").apply { load(null) }
        store.setKeyEntry("user", keys.private, "pw".toCharArray(), chain)
        // The same password protects the key entry and the whole file, and the configuration is
        // given that password under its own key.
        val pkcs12 = ByteArrayOutputStream().also { store.store(it, "pw".toCharArray()) }.toByteArray()
        // The third test calls this again before each send to switch the signer between messages.
        factory.appConfigManager.updatePersonalAppConfig(Bundle().apply {
            putString("UserSMIMESignCertificate", Base64.getEncoder().encodeToString(pkcs12))
            putString("UserSMIMESignCertificate_MI_CERT_PW", "pw")
        })
    }

    @After
    fun tearDown() {
        val store = factory.getOrCreateStore(account)
        for (name in listOf("INBOX", "Sent")) {
            val folder = store.getFolder(name).apply { open(Folder.OpenMode.READ_WRITE) }
            // Every message matching any recorded subject is flagged deleted and then expunged;
            // subjects with no match add nothing to the array.
            folder.setFlags(leftSubjects.flatMap { folder.getMessages(search(it), null).toList() }.toTypedArray(), arrayOf(Flag.DELETED), true)
            folder.expunge()
            folder.close(false)
        }
        store.closeConnections()
    }

    /**
     * Builds search parameters that carry the subject text; both the inbox polling and the cleanup
     * use them.
     */
    private fun search(subject: String) = SearchParams(0, 0, subject, null, null, true, false, false, false)

    /** The account's queued work run in the engine, after a sync of each mailbox is queued; the folder list first. */
    private fun sync(vararg mailboxes: MailboxEntity) = runBlocking {
        // With no mailboxes, only work that is already queued runs. The tests call it this way
        // first so that the mailbox lookups by type can find the outbox and inbox.
        mailboxes.forEach { factory.easCommandRepository.enqueue(it, "SYNC_FROM_USER") }
        (factory.engine as IEngineFactoryImpl).commandProcessor.process(account.id, Bundle())
    }

    /**
     * The !! throws NullPointerException when the account has no mailbox of that type, as before
     * the first sync.
     */
    private fun mailbox(type: Int) = factory.mailboxRepository.getMailboxByAccountIdAndType(account.id, type)!!

    /** Sends a message to the account's own address through OutgoingInteractor, S/MIME flags set, and waits until the inbox has it. */
    private fun send(subject: String, smimeFlags: Int, calendar: String? = null): MessageEntity {
        leftSubjects += subject
        val invite = calendar?.let {
            // With a calendar string, an invite.ics attachment record is created; its size is the
            // string's length, and its content is written only after the message has been saved.
            factory.attachmentRepository.createEmptyAttachment().apply { fileName = "invite.ics"; mimeType = "text/calendar"; size = it.length.toLong(); accountKey = account.id }
        }
        val message = factory.messageRepository.createEmptyMessage().apply {
            accountKey = account.id
            mailboxKey = mailbox(MailboxType.TYPE_OUTBOX).id
            from = "Tester <$ADDRESS>"
            to = "Tester <$ADDRESS>"
            this.subject = subject
            text = "Body of $subject"
            html = "<p>Body of $subject</p>"
            timeStamp = System.currentTimeMillis()
            flags = smimeFlags
            attachments = listOfNotNull(invite)
            factory.messageRepository.save(this)
        }
        // Writes the calendar text into the attachment once the message that lists it has been
        // saved.
        invite?.let { factory.attachmentRepository.updateAttachment(calendar!!.byteInputStream(), it) }
        // Runs the outgoing path with a null argument to execute; the S/MIME flags saved on the
        // message are what the tests vary.
        OutgoingInteractor.create(app, account, message, AccountProtocolType.getProtocolString(account.protocolType), false, factory).execute(null)
        val inbox = factory.getOrCreateStore(account).getFolder("INBOX")
        val end = System.currentTimeMillis() + 30_000
        // Polls the server inbox every 200 ms, opening and closing the folder for each search,
        // until the subject appears or 30 seconds pass; after that, check throws
        // IllegalStateException naming the subject.
        while (inbox.apply { open(Folder.OpenMode.READ_ONLY) }.getMessages(search(subject), null).also { inbox.close(false) }.isEmpty()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $subject" }
            Thread.sleep(200)
        }
        // Returns the outbox entity, whose id the tamper test uses to read the stored sent form.
        return message
    }

    /** The inbox synced, and the body of its message with [subject] fetched (and opened). */
    private fun read(subject: String): MessageEntity {
        val inbox = mailbox(MailboxType.TYPE_INBOX)
        sync(inbox)
        // Loads every local inbox message from timestamp 0 and re-reads each one by id. single
        // throws if no message, or more than one, has the subject, which the run suffix guards
        // against.
        val message = factory.messageRepository.getLocalMessagesByTimestamp(account, inbox, 0).map { factory.messageRepository.getMessage(it.id)!! }.single { it.subject == subject }
        factory.easCommandRepository.enqueueToFetch(account.id, inbox.id, message.id)
        // The queued fetch runs in this sync with no mailboxes, so the body and its S/MIME result
        // are stored before the entity is read again.
        sync()
        return factory.messageRepository.getMessage(message.id)!!
    }

    private fun base64(text: String) = Base64.getEncoder().encodeToString(text.toByteArray())

    @Test
    fun aMessageSentSignedAndEncryptedIsDecryptedAndVerifiedOnRead() {
        val subject = "secret $run"
        sync()
        // The two flag bits are combined with or, so both apply to the one message.
        send(subject, 0x200000 or 0x400000)

        val received = read(subject)
        // The stored form must be an opaque pkcs7-mime part, with the body text absent both in
        // plain form and in base64.
        val arrived = String(SMIMEFile(factory.fileManager, received.id).newBufferedInputStream().use { it.readBytes() })
        assertTrue(arrived.contains("application/pkcs7-mime"))
        assertFalse(arrived.contains("Body of") || arrived.contains(base64("Body of $subject")))
        // A zero smimeError, an RFC 822 file written for the message and a stored body equal to
        // the plain text together show that the content was recovered on fetch.
        assertEquals(0, received.smimeError)
        assertTrue(SMIMERfc822File(factory.fileManager, account.id, received.id).exists())
        assertEquals("Body of $subject", factory.messageRepository.getBodyByMessageId(received.id).second.trim())
    }

    @Test
    fun aTamperedSignedMessageFailsVerificationOnRead() {
        val subject = "signed $run"
        val forged = "forged $run"
        sync()
        // A calendar attachment is added, so the signed content holds a text/calendar part beside
        // the body.
        val sent = send(subject, 0x200000, "BEGIN:VCALENDAR\r\nEND:VCALENDAR\r\n")
        // The forged copy is imported straight into the server, so its subject is recorded here
        // for tearDown.
        leftSubjects += forged

        // the sent form, its subject and signed body changed, goes into the inbox beside the real one
        val original = String(SMIMEFile(factory.fileManager, sent.id).newBufferedInputStream().use { it.readBytes() })
        assertTrue(original.contains("Content-Type: text/calendar"))
        // The subject and the base64 body are swapped for the forged ones while every other byte,
        // the signature included, stays the same. The next check confirms the base64 body was
        // present, so the swap really changed the signed content.
        val tampered = original.replace(subject, forged).replace(base64("Body of $subject"), base64("Body of $forged"))
        assertTrue(original.contains(base64("Body of $subject")))
        factory.getOrCreateStore(account).getFolder("INBOX").apply { open(Folder.OpenMode.READ_WRITE) }.run {
            // importMessage appends the edited text as a new message in the server INBOX, next to
            // the genuine delivery.
            importMessage(null, File.createTempFile("forged", ".eml").apply { writeText(tampered) }, false, null)
            close(false)
        }

        // The genuine message must still verify, so the failure asserted below comes from the edit
        // and not from the identity.
        assertEquals(0, read(subject).smimeError)
        val received = read(forged)
        assertEquals(SMIMEUiStatus.SMIME_ERROR_INVALID_MIME.value, received.smimeError)
        // No RFC 822 file is written for the message that fails verification.
        assertFalse(SMIMERfc822File(factory.fileManager, account.id, received.id).exists())
    }

    @Test
    fun aSignatureByASelfMadeCertificateOrOneNamingAnotherAddressIsNotVerified() {
        val certificates = TestCertificates()
        val keys = certificates.keys()
        val name = X500Name("CN=$ADDRESS")
        val signers = mapOf(
            "self-made $run" to arrayOf(certificates.certificate(name, keys, name, keys.public, BigInteger.TEN, null, false, ADDRESS)),
            "elsewhere $run" to arrayOf(certificates.user("other@example.test", keys, null), certificates.ca),
        )
        sync()
        // The identity is replaced before each send, so each message carries its own chain; mapOf
        // keeps insertion order, so each subject stays paired with its signer.
        signers.forEach { (subject, chain) -> identity(keys, *chain); send(subject, 0x200000) }
        // The subject serves as the assertion message, so a failure names the signer that was
        // wrongly accepted.
        signers.keys.forEach { assertEquals(it, SMIMEUiStatus.SMIME_ERROR_INVALID_MIME.value, read(it).smimeError) }
    }

    @Test
    fun aRecipientWithoutACertificateStopsEncryption() {
        // The message is saved but never sent, and it is addressed to a recipient outside the
        // account.
        val message = factory.messageRepository.createEmptyMessage().apply {
            accountKey = account.id
            subject = "Elsewhere"
            from = "Tester <$ADDRESS>"
            to = "Other <other@example.com>"
            text = "Body of Elsewhere"
        }.also { factory.messageRepository.save(it) }
        val status = factory.sMIMEManager.makeRfc822Output(account, message, "Tester", false, SMIMEFile(factory.fileManager, message.id), false, true, false)
        assertEquals(SMIMEStatus.SMIME_RECIPIENTS_CERTIFICATE_ERROR, status)
    }
}
