/*
 * Runs the IMAP and SMTP work of the app's domainFactory and engine against live local mail
 * servers, through a test account from TestUser. Tests put mail on the server through SMTP
 * delivery or IMAP append, queue syncs and run them with the engine's command processor, and then
 * compare local rows with what the server holds. The server is read directly through the store's
 * folders by subject search, polling until mail arrives. Every folder and subject a test creates
 * is recorded before use, and tearDown expunges those subjects from INBOX, Sent and Trash and
 * deletes those folders, deepest first.
 */
package com.brivirix.hd3.data.service.imap

import android.net.Uri
import android.os.Bundle
import com.brivirix.hd3.api.imap.ImapIdle
import com.brivirix.hd3.api.imap.ImapIdleTask
import com.brivirix.hd3.api.imap.transport.SmtpSender
import com.brivirix.hd3.data.TempDirectory
import com.brivirix.hd3.data.interactor.account.AccountSetupAutoVerifyOperation
import com.brivirix.hd3.data.interactor.message.FetchBodyInteractor
import com.brivirix.hd3.data.interactor.message.OutgoingInteractor
import com.brivirix.hd3.data.interactor.message.action.DeleteMessageInteractor
import com.brivirix.hd3.data.interactor.message.action.FollowActionInteractor
import com.brivirix.hd3.data.interactor.message.action.MessageActionInteractor
import com.brivirix.hd3.data.interactor.message.action.invoke
import com.brivirix.hd3.data.manager.BatchAppChangeNotifier
import com.brivirix.hd3.data.manager.JobWorkerManagerImpl
import com.brivirix.hd3.data.manager.SyncJobCreatorImpl
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.consts.AccountProtocolType
import com.brivirix.hd3.domain.entity.consts.EmailFlags
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.mapper.toUiMapper
import com.brivirix.hd3.domain.model.EmailAction
import com.brivirix.hd3.domain.model.ExchangeMeetingMessage
import com.brivirix.hd3.domain.model.MeetingResponseRequest
import com.brivirix.hd3.domain.model.MessageActionOption
import com.brivirix.hd3.domain.model.SearchParams
import com.brivirix.hd3.domain.model.virtual.MessageOption
import com.brivirix.hd3.domain.model.UiEmail
import com.brivirix.hd3.domain.service.IEmailServiceCallback
import com.brivirix.hd3.domain.utils.mime.MimeBodyPart
import com.brivirix.hd3.domain.utils.mime.mail.FetchProfile
import com.brivirix.hd3.domain.utils.mime.mail.Flag
import com.brivirix.hd3.domain.utils.mime.mail.Folder
import com.brivirix.hd3.engine.IEngineFactoryImpl
import com.brivirix.hd3.utils.PackedString
import com.rework.replacement.TestUser
import com.rework.replacement.TestUser.ADDRESS
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.io.InputStream
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/**
 * The IMAP and SMTP jobs from the host's domainFactory, against the dovecot and postfix that
 * stubs/servers/start runs (tester@example.test); each run names its folders and subjects uniquely
 * and removes what it left on the server.
 */
@RunWith(RobolectricTestRunner::class)
class ImapJobsTest {
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    private val factory get() = app.domainFactory
    /**
     * Cast so that the tests can reach the command processor and createCommandHandler.
     */
    private val engine get() = factory.engine as IEngineFactoryImpl
    /**
     * The first eight characters of a random UUID, put into every folder name and subject so that
     * runs do not see each other's mail and tearDown's subject search only finds this run's
     * messages.
     */
    private val run = UUID.randomUUID().toString().take(8)
    /**
     * One default action option shared by the flag, move and delete calls.
     */
    private val option = MessageActionOption()
    private lateinit var account: AccountEntity

    /** Server folders and subjects in the inbox, sent and trash folders that the test leaves behind. */
    private val leftFolders = ArrayList<String>()
    /**
     * Each subject is searched in INBOX, Sent and Trash during tearDown, so a subject has to be
     * added here before its mail can reach any of those folders.
     */
    private val leftSubjects = ArrayList<String>()

    @Before
    fun setUp() {
        runBlocking { app.startJob.join() }
        account = TestUser.mailAccount(factory)
    }

    @After
    fun tearDown() {
        // Cancels the IMAP push jobs before cleanup so an idle connection does not keep working on
        // the folders being emptied.
        factory.jobWorkerManager.getImapPushJobCreator().scheduleImapCancelAllJob()
        val store = factory.getOrCreateStore(account)
        for (name in listOf("INBOX", "Sent", "Trash")) {
            // Opened read-write because setting the deleted flag and expunging both change the
            // folder.
            val folder = store.getFolder(name).apply { open(Folder.OpenMode.READ_WRITE) }
            val found = leftSubjects.flatMap { folder.getMessages(search(it), null).toList() }
            // Marks every match as deleted and then expunges, which removes them from the server.
            folder.setFlags(found.toTypedArray(), arrayOf(Flag.DELETED), true)
            folder.expunge()
            folder.close(false)
        }
        // Reversed, so folders added after their parents, such as "Setup-run/Child", are deleted
        // before the parent. The exists check skips names that a test has already renamed, moved
        // or deleted.
        leftFolders.reversed().forEach { store.getFolder(it).takeIf(Folder::exists)?.delete(false) }
        // Closes the connections the store opened for cleanup.
        store.closeConnections()
    }

    /** STARTTLS on the loopback servers, trusting their self-signed certificate. */
    private fun search(subject: String) = SearchParams(0, 0, subject, null, null, true, false, false, false)

    /**
     * Builds a raw mail from and to the test user with CRLF line ends. With an attachment it is
     * multipart/mixed, holding the text part and a base64 part named r.txt whose content the tests
     * later read back.
     */
    private fun mail(subject: String, attachment: Boolean = false): ByteArray {
        val body = if (!attachment) "Content-Type: text/plain\r\n\r\nhello $subject\r\n" else
            "Content-Type: multipart/mixed; boundary=\"b\"\r\n\r\n--b\r\nContent-Type: text/plain\r\n\r\nhello $subject\r\n" +
                "--b\r\nContent-Type: text/plain; name=\"r.txt\"\r\nContent-Disposition: attachment; filename=\"r.txt\"\r\n" +
                "Content-Transfer-Encoding: base64\r\n\r\ncmVwb3J0\r\n--b--\r\n"
        // The headers come before the body, which starts with its own Content-Type and the blank
        // line.
        return "From: $ADDRESS\r\nTo: $ADDRESS\r\nSubject: $subject\r\nMIME-Version: 1.0\r\n$body".toByteArray()
    }

    /** Hands the mails to postfix for the test user's inbox and waits until dovecot holds them. */
    private fun deliver(vararg mails: Pair<String, ByteArray>) {
        // Subjects are recorded before sending, so tearDown still cleans up if the send or the
        // wait fails.
        leftSubjects += mails.map { it.first }
        // One SMTP session through the account's sending host auth carries all the mails.
        SmtpSender(app, factory, account, account.hostAuthSend!!, false).run {
            open()
            mails.forEach { send(ADDRESS, listOf(ADDRESS), it.second) }
            close()
        }
        // Delivery does not finish inside the send, so this polls the inbox until each subject can
        // be found there.
        mails.forEach { awaitOnServer("INBOX", it.first) }
    }

    /** A run folder on the server holding the mails, appended. */
    private fun serverFolder(name: String, vararg mails: Pair<String, ByteArray>) {
        // Recorded before create, so the folder is deleted even if a later step fails.
        leftFolders += name
        val folder = factory.getOrCreateStore(account).getFolder(name)
        folder.create(Folder.FolderType.HOLDS_MESSAGES)
        for ((_, bytes) in mails) {
            // Each mail goes through its own temporary .eml file; the null date leaves the
            // received time to the import.
            folder.importMessage(null, File.createTempFile("mail", ".eml").apply { writeBytes(bytes) }, false, null)
        }
    }

    /**
     * UIDs of the messages found by subject search. With a flag, only those UIDs that are also in
     * the folder's set of messages with that flag are kept. The folder is closed in the finally
     * block whatever happens.
     */
    private fun serverUids(folderName: String, subject: String, flag: Flag? = null): List<String> {
        val folder = factory.getOrCreateStore(account).getFolder(folderName).apply { open(Folder.OpenMode.READ_ONLY) }
        try {
            val found = folder.getMessages(search(subject), null).map { it.uid }
            return if (flag == null) found else found.filter { it in folder.getMessages(arrayOf(flag), null, null).map { m -> m.uid } }
        } finally {
            folder.close(false)
        }
    }

    /** The message under [subject] in [folderName], as the server keeps it. */
    private fun raw(folderName: String, subject: String): ByteArray {
        val folder = factory.getOrCreateStore(account).getFolder(folderName).apply { open(Folder.OpenMode.READ_ONLY) }
        try {
            var bytes = ByteArray(0)
            folder.fetch(folder.getMessages(search(subject), null), FetchProfile().apply { add(FetchProfile.Item.BODY) }, null,
                object : Folder.MessageRawStreamListener {
                    override fun messageRawBody(`in`: InputStream) { bytes = `in`.readBytes() }
                    override fun useParseMessage() = false
                })
            return bytes
        } finally {
            folder.close(false)
        }
    }

    private fun awaitOnServer(folder: String, subject: String) = await("$subject in $folder") { serverUids(folder, subject).isNotEmpty() }

    /**
     * Polls every 200 ms for up to 30 s and then fails with an IllegalStateException naming what
     * was awaited.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(200)
        }
    }

    /**
     * Runs the account's queued work in the engine after queueing a sync of each mailbox; the
     * folder list comes first while the account has its initial sync key.
     */
    private fun sync(vararg mailboxes: MailboxEntity): Int = runBlocking {
        // Queues a user-requested sync for each given mailbox; with none, the process call only
        // runs what is already queued. The Int comes from the processor, and the tests expect 0.
        mailboxes.forEach { factory.easCommandRepository.enqueue(it, "SYNC_FROM_USER") }
        engine.commandProcessor.process(account.id, Bundle())
    }

    /**
     * Both lookups throw if the account has no such mailbox, so the folder list has to be synced
     * first.
     */
    private fun mailbox(type: Int) = factory.mailboxRepository.getMailboxByAccountIdAndType(account.id, type)!!
    private fun mailbox(serverId: String) = factory.mailboxRepository.findMailbox(account.id, serverId)!!

    /**
     * Lists the mailbox's local messages from timestamp 0 and reloads each by id, dropping any
     * that can no longer be loaded.
     */
    private fun messages(mailbox: MailboxEntity): List<MessageEntity> =
        factory.messageRepository.getLocalMessagesByTimestamp(account, mailbox, 0).mapNotNull { factory.messageRepository.getMessage(it.id) }

    /**
     * Fails unless exactly one message in the mailbox has this subject.
     */
    private fun message(mailbox: MailboxEntity, subject: String) = messages(mailbox).single { it.subject == subject }

    /** Opens a synced message as the program does, and waits until its body is loaded. */
    private fun open(message: MessageEntity) {
        runBlocking { FetchBodyInteractor(factory)(factory.conversationRepository.getMessage(message.id)!!) }
        // Waits for flagLoaded to become 1, because the body may still be loading after the
        // interactor returns.
        await("the body of ${message.subject}") { factory.messageRepository.getMessage(message.id)!!.flagLoaded == 1 }
    }
    /** A message of the user to the user, stored in the outbox. */
    private fun outgoing(subject: String, setUp: MessageEntity.() -> Unit = {}): MessageEntity =
        factory.messageRepository.createEmptyMessage().apply {
            accountKey = account.id
            mailboxKey = mailbox(MailboxType.TYPE_OUTBOX).id
            from = ADDRESS
            fromAddress = ADDRESS
            to = ADDRESS
            this.subject = subject
            text = "See you at noon"
            timeStamp = System.currentTimeMillis()
            setUp()
            factory.messageRepository.save(this)
        }

    /**
     * Sends through an OutgoingInteractor for the IMAP protocol, as the app does.
     */
    private fun sendThroughInteractor(message: MessageEntity) =
        OutgoingInteractor.create(app, account, message, AccountProtocolType.IMAP_PROTOCOL, false, factory).execute(null)

    private fun composed(subject: String, setUp: UiEmail.() -> Unit = {}) =
        UiEmail(account = account.toUiMapper(), draftType = 0, to = ADDRESS, subject = subject, bodyText = "hello $subject").apply(setUp)

    @Test
    fun anAccountIsValidatedItsFolderListSyncedAndAWrongPasswordRefused() {
        val service = factory.getOrCreateEngine(account)
        // The test expects result code -1 when the login succeeds and 5 when the password is
        // wrong, for both protocols.
        assertEquals(-1, service.validate("imap", account.hostAuthRecv!!, account.id)!!.resultCode)
        assertEquals(-1, service.validate("smtp", account.hostAuthSend!!, account.id)!!.resultCode)
        assertEquals(5, service.validate("imap", TestUser.hostAuth(factory, "imap", 143, password = "wrong"), account.id)!!.resultCode)
        assertEquals(5, service.validate("smtp", TestUser.hostAuth(factory, "smtp", 587, password = "wrong"), account.id)!!.resultCode)

        // A parent and a child folder on the server, so the folder sync has a hierarchy to copy.
        serverFolder("Setup-$run")
        serverFolder("Setup-$run/Child")
        val param = AccountSetupAutoVerifyOperation.Param(account.id, account.flags or 0x10, "Tester", "Tester", false, null)
        assertTrue(runBlocking { AccountSetupAutoVerifyOperation(factory)(param) })

        assertEquals("INBOX", mailbox(MailboxType.TYPE_INBOX).serverId)
        assertEquals("Sent", mailbox(MailboxType.TYPE_SENT).serverId)
        assertEquals("Trash", mailbox(MailboxType.TYPE_TRASH).serverId)
        assertEquals("Drafts", mailbox(MailboxType.TYPE_DRAFTS).serverId)
        assertNotNull(factory.mailboxRepository.getMailboxByAccountIdAndType(account.id, MailboxType.TYPE_OUTBOX))
        assertEquals("Setup-$run", mailbox("Setup-$run").displayName)
        // The child row's parentKey has to point at the parent folder's row.
        assertEquals(mailbox("Setup-$run").id, mailbox("Setup-$run/Child").parentKey)
    }

    @Test
    fun threeMailsThroughPostfixAreSyncedIntoTheInboxWithABodyAndAnAttachmentFetched() {
        val subjects = (1..3).map { "inbox $it $run" }
        // Only the second of the three mails carries the attachment.
        deliver(*subjects.map { it to mail(it, attachment = it == subjects[1]) }.toTypedArray())
        // The first sync creates the folder rows that mailbox(...) looks up.
        sync()
        val inbox = mailbox(MailboxType.TYPE_INBOX)
        assertEquals(0, sync(inbox))

        val stored = subjects.map { message(inbox, it) }
        // flagAttachment is expected to be set only for the second mail, the one with the
        // attachment part.
        assertEquals(listOf(false, true, false), stored.map { it.flagAttachment })
        val withAttachment = stored[1]

        open(withAttachment)
        // The body is trimmed because the stored text keeps the part's line end.
        assertEquals("hello ${subjects[1]}", factory.messageRepository.getBodyByMessageId(withAttachment.id).second?.trim())

        val attachment = factory.attachmentRepository.getAttachmentList(withAttachment.id).single()
        assertEquals("r.txt", attachment.fileName)
        // The download goes through the engine with a callback that ignores progress.
        factory.getOrCreateEngine(account).loadAttachment(IEmailServiceCallback { _, _, _, _, _ -> }, attachment.id, false)
        val loaded = factory.attachmentRepository.getAttachmentList(withAttachment.id).single()
        assertTrue(loaded.isPresentLocally())
        assertEquals("report", factory.attachmentRepository.openInputStream(Uri.parse(loaded.contentUri))!!.use { String(it.readBytes()) })
    }

    /** A part fetched with secure temp bodies asked for is spooled encrypted, and its body still reads plain. */
    @Test
    fun aPartFetchedWithSecureTempBodiesIsSpooledEncrypted() {
        val subject = "secure $run"
        serverFolder("Secure-$run", subject to mail(subject, attachment = true))
        val folder = factory.getOrCreateStore(account).getFolder("Secure-$run").apply { open(Folder.OpenMode.READ_ONLY) }
        try {
            // The suffix makes the spool file name, "body_secure" plus the run id, unique to this
            // test.
            folder.setTempBodySuffix("secure$run")
            folder.setTempBodyUseSecure(true)
            val part = MimeBodyPart().apply {
                setHeader("X-Android-Attachment-StoreData", "2")
                setHeader("Content-Transfer-Encoding", "base64")
            }
            folder.fetch(folder.getMessages(search(subject), null), FetchProfile().apply { add(part) }, null, null)

            // Exactly one spooled body with that prefix should be in the temp directory.
            val spooled = TempDirectory.getTempDirectory().listFiles { file -> file.name.startsWith("body_secure$run") }!!.single()
            // Read as ISO-8859-1 so that any bytes become a string; the plain content must not
            // appear in the file.
            assertFalse(String(spooled.readBytes(), Charsets.ISO_8859_1).contains("report"))
            // Read back through the part, the body decodes to the attachment's content.
            assertEquals("report", part.body.inputStream.use { String(it.readBytes()) })
        } finally {
            folder.close(false)
        }
    }

    @Test
    fun aMessageIsFlaggedMovedAndDeletedOnTheServer() {
        val subject = "move $run"
        serverFolder("From-$run", subject to mail(subject))
        serverFolder("To-$run")
        // Added by hand because serverFolder does not record subjects.
        leftSubjects += subject
        sync()
        val from = mailbox("From-$run")
        val to = mailbox("To-$run")
        sync(from)
        val message = message(from, subject)

        // Flags the message with value 2, which the later sync reports back as flagFavorite.
        runBlocking { FollowActionInteractor(factory)(setOf(message.id), 2, option) }
        MessageActionInteractor(factory, BatchAppChangeNotifier(factory.messageRepository, factory.mailboxRepository, factory.appChangeNotifier))(
            message.id, EmailAction(mailboxKey = to.id), option)
        assertEquals(0, sync(from))
        assertEquals(emptyList<String>(), serverUids(from.serverId!!, subject))
        // The moved copy keeps the FLAGGED flag, and only one copy may exist in the target folder.
        val moved = serverUids(to.serverId!!, subject, Flag.FLAGGED).single()
        // After the move, the local message takes the UID of the copy in the target folder.
        assertEquals(moved, factory.messageRepository.getMessage(message.id)!!.serverId)
        assertEquals(0, sync(to))
        assertEquals(2, message(to, subject).flagFavorite)

        // deleted, it goes to the trash; deleted there, it is gone
        runBlocking { DeleteMessageInteractor(factory)(setOf(message.id), option) }
        assertEquals(0, sync(to))
        assertEquals(emptyList<String>(), serverUids(to.serverId!!, subject))
        assertEquals(1, serverUids("Trash", subject).size)
        runBlocking { DeleteMessageInteractor(factory)(setOf(message.id), option) }
        assertEquals(0, sync(mailbox(MailboxType.TYPE_TRASH)))
        assertEquals(emptyList<String>(), serverUids("Trash", subject))
    }

    @Test
    fun aFolderIsCreatedMovedRenamedAndDeletedOnTheServer() {
        // The name carries a non-ASCII letter, so creating, moving and renaming have to keep it
        // intact on the server.
        val name = "Tëst-$run"
        leftFolders += listOf(name, "$name-renamed")
        sync()
        val folders = engine.createCommandHandler(account).createFolderManageOperation()
        val store = factory.getOrCreateStore(account)

        assertEquals(1, folders.createFolder(null, name))
        assertTrue(store.getFolder(name).exists())
        // Creating the same folder again is expected to return 2 instead of 1.
        assertEquals(2, folders.createFolder(null, name))

        val into = "Into-$run"
        leftFolders += listOf(into, "$into/$name")
        assertEquals(1, folders.createFolder(null, into))
        assertEquals(1, folders.moveFolder(mailbox(name), mailbox(into)))
        assertTrue(store.getFolder("$into/$name").exists())
        // After the move the folder's server id is the nested path, with parentKey and
        // parentServerId pointing at "Into".
        assertEquals(mailbox(into).id to into, mailbox("$into/$name").let { it.parentKey to it.parentServerId })
        // Moving the folder back to the top level restores its plain name.
        assertEquals(1, folders.moveRootFolder(mailbox("$into/$name")))
        assertNull(mailbox(name).parentServerId)

        assertEquals(1, folders.renameFolder(mailbox(name), "$name-renamed"))
        assertFalse(store.getFolder(name).exists())
        assertTrue(store.getFolder("$name-renamed").exists())
        assertEquals("$name-renamed", mailbox("$name-renamed").displayName)

        assertEquals(1, folders.deleteFolder(mailbox("$name-renamed")))
        assertFalse(store.getFolder("$name-renamed").exists())
        assertNull(factory.mailboxRepository.findMailbox(account.id, "$name-renamed"))
    }

    @Test
    fun aRenamedOrMovedFolderTakesAllItsSubfoldersAlong() {
        val name = "Parent-$run"
        val into = "Into-$run"
        listOf(name, "$name/Child", "$name/Child/Leaf", into).forEach { serverFolder(it) }
        // Records both possible end paths with their children, since rename and move change every
        // path below.
        listOf("$name-renamed", "$into/$name-renamed").forEach { leftFolders += listOf(it, "$it/Child", "$it/Child/Leaf") }
        sync()
        val folders = engine.createCommandHandler(account).createFolderManageOperation()

        assertEquals(1, folders.renameFolder(mailbox(name), "$name-renamed"))
        // Renaming the parent rewrites the parentServerId of the deepest folder too.
        assertEquals("$name-renamed/Child", mailbox("$name-renamed/Child/Leaf").parentServerId)
        assertEquals(1, folders.moveFolder(mailbox("$name-renamed"), mailbox(into)))
        assertEquals("$into/$name-renamed/Child", mailbox("$into/$name-renamed/Child/Leaf").parentServerId)
    }

    @Test
    fun aMailAndItsReplyFromTheServerShareOneConversation() {
        val subject = "thread $run"
        // The original gets an explicit Message-ID, which the reply names in both In-Reply-To and
        // References.
        val original = "Message-ID: <$run@example.test>\r\n".toByteArray() + mail(subject)
        val reply = "In-Reply-To: <$run@example.test>\r\nReferences: <$run@example.test>\r\n".toByteArray() + mail("Re: $subject")
        // the reply comes first on the server; the original was received an hour before it
        serverFolder("Thread-$run", "Re: $subject" to reply)
        // An IMAP internal date one hour in the past, in dd-MMM-yyyy HH:mm:ss Z form with US month
        // names, appended after the reply so that server order and received time differ.
        val hourAgo = SimpleDateFormat("dd-MMM-yyyy HH:mm:ss Z", Locale.US).format(Date(System.currentTimeMillis() - 3_600_000))
        factory.getOrCreateStore(account).getFolder("Thread-$run")
            .importMessage(null, File.createTempFile("mail", ".eml").apply { writeBytes(original) }, false, hourAgo)
        sync()
        val folder = mailbox("Thread-$run")
        sync(folder)

        val ui = factory.accountRepository.getAccount(account.id)!!.toUiMapper()
        val conversations = factory.conversationRepository.getMessages(ui, runBlocking { factory.folderRepository.getFolder(folder.id)!! },
            MessageOption(useConversation = true))
        // One conversation holding both messages is expected, whatever the order on the server.
        assertEquals(listOf(2), conversations.map { it.numMessages })
    }

    @Test
    fun aReceivedInviteIsOpenedAndAcceptedWithAReplyToItsOrganizer() {
        val subject = "invite $run"
        // The user is both organizer and attendee, so the acceptance mail also lands in the inbox
        // and has to be cleaned up.
        leftSubjects += "Accepted: $subject"
        val invite = "From: $ADDRESS\r\nTo: $ADDRESS\r\nSubject: $subject\r\nMIME-Version: 1.0\r\n" +
            "Content-Type: multipart/alternative; boundary=\"b\"\r\n\r\n--b\r\nContent-Type: text/plain\r\n\r\nPlease come\r\n" +
            "--b\r\nContent-Type: text/calendar; method=REQUEST; charset=utf-8\r\n\r\nBEGIN:VCALENDAR\r\nVERSION:2.0\r\n" +
            "PRODID:-//test//EN\r\nMETHOD:REQUEST\r\nBEGIN:VEVENT\r\nUID:$run\r\nDTSTAMP:20250101T080000Z\r\n" +
            "DTSTART:20250106T100000Z\r\nDTEND:20250106T110000Z\r\nSUMMARY:$subject\r\nORGANIZER:mailto:$ADDRESS\r\n" +
            "ATTENDEE;PARTSTAT=NEEDS-ACTION;RSVP=TRUE:mailto:$ADDRESS\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n--b--\r\n"
        serverFolder("Invite-$run", subject to invite.toByteArray())
        sync()
        val folder = mailbox("Invite-$run")
        sync(folder)
        val message = message(folder, subject)

        open(message)
        val opened = factory.messageRepository.getMessage(message.id)!!
        // The meeting info is stored as a PackedString, and the organizer's address sits under
        // ORGMAIL.
        assertEquals(ADDRESS, PackedString(opened.meetingInfo)["ORGMAIL"])
        assertEquals(EmailFlags.FLAG_INCOMING_MEETING_INVITE, opened.flags and EmailFlags.FLAG_INCOMING_MEETING_INVITE)

        // Answers with response 1, which the test expects to send an "Accepted:" mail.
        assertTrue(factory.getOrCreateEngine(account).sendMeetingResponse(folder.id, message.id, 1))
        awaitOnServer("INBOX", "Accepted: $subject")
    }

    @Test
    fun aServerSearchFindsOneMessageBySubject() {
        serverFolder("Search-$run", "alpha $run" to mail("alpha $run"), "beta $run" to mail("beta $run"))
        sync()
        val folder = mailbox("Search-$run")
        // The account's search results mailbox, where searchMessages puts what it finds.
        val results = factory.mailboxRepository.getSearchMailboxId(account.id)
        // Only the subject "alpha" matches; mLimit 10 would leave room for more if the search were
        // too broad.
        val params = SearchParams(folder.id, folder.type, "alpha $run", null, null, true, false, false, false).apply { mLimit = 10 }

        factory.getOrCreateEngine(account).searchMessages(account.id, params, results)

        val found = messages(factory.mailboxRepository.getMailbox(results)!!)
        assertEquals(listOf("alpha $run"), found.map { it.subject })
    }

    /** A search of a page at a time: the second page loads the match that the first left. */
    @Test
    fun aServerSearchLoadsItsSecondPageAfterTheFirst() {
        val subjects = setOf("first $run", "second $run")
        serverFolder("Pages-$run", *subjects.map { it to mail(it) }.toTypedArray())
        sync()
        val folder = mailbox("Pages-$run")
        val results = factory.mailboxRepository.getSearchMailboxId(account.id)
        // The run id matches both subjects; with a limit of 1, offset 0 and offset 1 each load one
        // of them into the same results mailbox.
        for (offset in 0..1) {
            val page = SearchParams(folder.id, folder.type, run, null, null, true, false, false, false).apply { mOffset = offset; mLimit = 1 }
            factory.getOrCreateEngine(account).searchMessages(account.id, page, results)
        }

        assertEquals(subjects, messages(factory.mailboxRepository.getMailbox(results)!!).map { it.subject }.toSet())
    }

    @Test
    fun aMailSentThroughSmtpArrivesInTheInboxAndItsCopyInSent() {
        val subject = "sent $run"
        leftSubjects += subject
        sync()
        val outbox = mailbox(MailboxType.TYPE_OUTBOX)
        val message = outgoing(subject)

        // Sends everything in the account's outbox.
        factory.getOrCreateEngine(account).sendMail(account.id)

        awaitOnServer("INBOX", subject)
        // The Sent copy has to carry the SEEN flag, and exactly one copy may be there.
        val copy = serverUids("Sent", subject, Flag.SEEN).single()
        val sent = factory.messageRepository.getMessage(message.id)!!
        assertEquals(mailbox(MailboxType.TYPE_SENT).id, sent.mailboxKey)
        assertEquals(copy, sent.serverId)
        // After the send the outbox is expected to hold nothing more to send.
        assertTrue(factory.messageRepository.getAddMessageList(outbox).isEmpty())
    }

    /**
     * Undo send: both messages wait their delay in the outbox; the one undone (due in an hour, so
     * its send can't start first) goes back to the drafts and never reaches the server, the other
     * arrives once its delay has passed.
     */
    @Test
    fun anUndoneSendNeverReachesTheServerAndAKeptOneArrivesAfterItsDelay() {
        val jobs = factory.jobWorkerManager as JobWorkerManagerImpl
        sync()
        val outbox = mailbox(MailboxType.TYPE_OUTBOX)
        val drafts = mailbox(MailboxType.TYPE_DRAFTS)
        // The undone message is due in 3_600_000 ms, one hour, and the kept one in 3_000 ms, three
        // seconds.
        val (undone, kept) = listOf("undone" to 3_600_000L, "kept" to 3_000L).map { (name, delay) ->
            outgoing("$name $run") {
                delaySendType = MessageEntity.DELAY_SEND_QUICK_TYPE
                delaySendTime = System.currentTimeMillis() + delay
            }
        }
        leftSubjects += listOf(undone.subject!!, kept.subject!!)
        // Cleared so that undo only sees the action added next.
        factory.emailUndoManager.reset()
        // sent from the drafts, so undo puts it back there
        factory.emailUndoManager.addAction(undone, EmailAction(mailboxKey = drafts.id, sourceMailboxKey = outbox.id), outbox.id)

        sendThroughInteractor(undone)
        sendThroughInteractor(kept)
        // Both messages are expected to be waiting in the outbox before the undo.
        assertEquals(setOf(undone.id, kept.id), factory.messageRepository.getAddMessageList(outbox).map { it.id }.toSet())
        factory.emailUndoManager.undo()

        // The undo has to remove the undone message's scheduled send job.
        assertFalse(jobs.isScheduled(SyncJobCreatorImpl.sendKey(undone.id)))
        awaitOnServer("INBOX", kept.subject!!)
        // Checked after the kept mail has arrived, so both had the same chance to reach the
        // server.
        assertEquals(emptyList<String>(), serverUids("INBOX", undone.subject!!))
        assertEquals(drafts.id, factory.messageRepository.getMessage(undone.id)!!.mailboxKey)
        assertEquals(mailbox(MailboxType.TYPE_SENT).id, factory.messageRepository.getMessage(kept.id)!!.mailboxKey)
    }

    /** Send later: the message waits in the outbox until its time, then the engine sends it. */
    @Test
    fun aMessageSentForLaterWaitsInTheOutboxAndGoesAtItsTime() {
        val subject = "later $run"
        leftSubjects += subject
        sync()
        val email = composed(subject) {
            delaySendType = MessageEntity.DELAY_SEND_SCHEDULE_TYPE
            // Three seconds ahead, short enough for the wait of awaitOnServer.
            delaySendTime = System.currentTimeMillis() + 3_000
        }
        val id = runBlocking { factory.sendOrSaveMailRepository.uiSendDraftMessage(account.id, email) }
        // Right after the call, the message has to be waiting in the outbox and not sent yet.
        assertEquals(mailbox(MailboxType.TYPE_OUTBOX).id, factory.messageRepository.getMessage(id)!!.mailboxKey)

        awaitOnServer("INBOX", subject)
        assertEquals(mailbox(MailboxType.TYPE_SENT).id, factory.messageRepository.getMessage(id)!!.mailboxKey)
    }

    /**
     * A reply names its original in In-Reply-To and continues its References, and once sent marks
     * the original replied to.
     */
    @Test
    fun aReplyCarriesItsThreadHeadersAndMarksItsOriginalRepliedTo() {
        val subject = "Re: thread $run"
        leftSubjects += subject
        sync()
        val original = factory.messageRepository.createEmptyMessage().apply {
            accountKey = account.id
            mailboxKey = mailbox(MailboxType.TYPE_INBOX).id
            this.subject = "thread $run"
            // The original has a Message-ID and an earlier reference, so the reply's headers can
            // be checked against both.
            serverMessageId = "<second-$run@example.test>"
            messageReferences = "<first-$run@example.test>"
            factory.messageRepository.save(this)
        }
        // Marked as a reply to the original by refMessageId and the reply flag.
        val email = composed(subject) { refMessageId = original.id; messageFlags = EmailFlags.FLAG_TYPE_REPLY }
        val reply = factory.messageRepository.getMessage(runBlocking { factory.sendOrSaveMailRepository.uiSaveDraftMessage(account.id, email) })!!

        sendThroughInteractor(reply)

        awaitOnServer("INBOX", subject)
        val headers = factory.createMimeMessage(raw("INBOX", subject).inputStream())
        assertEquals("<second-$run@example.test>", headers.getHeader("In-Reply-To")!!.single())
        // References is the original's References followed by its Message-ID, separated by a
        // space.
        assertEquals("<first-$run@example.test> <second-$run@example.test>", headers.getHeader("References")!!.single())
        // Polled, because the replied-to flag may be set after the mail has left.
        await("the original marked replied to") {
            factory.messageRepository.getMessage(original.id)!!.flags and EmailFlags.FLAG_REPLIED_TO != 0
        }
    }

    /**
     * An answer to a meeting whose organizer is the user arrives with its invite.ics as
     * text/calendar, which the organizer's side reads as the meeting's UID and the answer.
     */
    @Test
    fun aMeetingAnswerKeepsItsCalendarPartAndIsReadByTheOrganizer() {
        val subject = "Accepted: Review $run"
        leftSubjects += subject
        sync()
        val invitation = listOf("BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//test//EN", "METHOD:REQUEST", "BEGIN:VEVENT",
            "UID:review-$run", "DTSTAMP:20250101T080000Z", "DTSTART:20250106T090000Z", "DTEND:20250106T100000Z", "SUMMARY:Review $run",
            "ORGANIZER:mailto:$ADDRESS", "ATTENDEE;PARTSTAT=NEEDS-ACTION;RSVP=TRUE:mailto:$ADDRESS", "END:VEVENT", "END:VCALENDAR", "")
            .joinToString("\r\n")
        // Turns the calendar text into the meeting info and flags that the invite message carries.
        val meeting = factory.iCalendarMeetingManager.parseICalMeetingToICalResult(invitation.toByteArray())!!
        // The invite message is only built in memory and carries the parsed meeting.
        val invite = factory.messageRepository.createEmptyMessage().apply { meetingInfo = meeting.getRawMeetingInfo(); flags = meeting.flags!! }

        // Sends an answer with response value 1 to the organizer, who is the test user.
        factory.vCalendarManager.sendMeetingResponseMail(account, invite, MeetingResponseRequest(0, invite.id, 1, ExchangeMeetingMessage(invite)), 0, 0, false)

        awaitOnServer("INBOX", subject)
        // The organizer's parser has to return the event UID paired with response 1.
        assertEquals("review-$run" to 1, factory.createMeetingResponseParserManager().parseMeetingMail(raw("INBOX", subject).inputStream()))
    }

    @Test
    fun idleReportsANewMessageWhichIsThenSynced() {
        account.syncInterval = -2 // push
        // Saved so that the push job creator sees the new sync interval.
        factory.accountRepository.save(account)
        sync()
        val inbox = mailbox(MailboxType.TYPE_INBOX)
        sync(inbox)

        factory.jobWorkerManager.getImapPushJobCreator().pushStart()
        // Gives the IDLE connection time to start before the mail arrives.
        Thread.sleep(2000)
        val subject = "idle $run"
        deliver(subject to mail(subject))

        // The new mail has to reach the local inbox with no explicit sync call, through push
        // alone.
        await("$subject synced") { messages(inbox).any { it.subject == subject } }
    }

    @Test
    fun aForceStoppedIdleIsReportedDoneOnce() {
        account.syncInterval = -2 // push
        factory.accountRepository.save(account)
        sync()
        val done = AtomicInteger()
        // Four start-and-stop rounds, each expected to add exactly one idleDone.
        repeat(4) {
            val task = ImapIdleTask(app, factory, account, account.createSystemAccount(), mailbox(MailboxType.TYPE_INBOX), object : ImapIdleTask.IdleCallback {
                override fun idleSuccess(accountId: Long) {}
                override fun idleDone(idle: ImapIdle, status: Int, schedule: Boolean) { done.incrementAndGet() }
            })
            task.start()
            Thread.sleep(1500) // idling
            // Stopped while the connection is idling, 1.5 s after the start.
            task.forceStop(app)
            Thread.sleep(500)
        }
        // Four rounds give 4, so no stop may report done twice or not at all.
        assertEquals(4, done.get())
    }
}
