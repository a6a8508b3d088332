/*
 * Each test gets the domain factory either from a GoogleReplacement, which use closes at the end,
 * or from the application once its start job has finished. The tests drive work through the
 * engine, the job worker manager and the command queue. They observe results by polling the
 * repositories and the queue table through waitFor rather than sleeping a fixed time. The
 * application's factory and database are shared, so each test keys its checks on its own account,
 * message ids or a subject unique to the run.
 */
package com.brivirix.hd3.engine

import android.os.Bundle
import com.brivirix.hd3.data.DomainFactoryImpl
import com.brivirix.hd3.data.manager.JobWorkerManagerImpl
import com.brivirix.hd3.data.manager.SyncJobCreatorImpl
import com.brivirix.hd3.data.service.imap.ImapService
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.consts.AccountProtocolType
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.model.EasCommandType
import com.brivirix.hd3.domain.model.MailboxKind
import com.brivirix.hd3.domain.model.SearchParams
import com.brivirix.hd3.domain.platform.cypher.file.SMIMEFile
import com.brivirix.hd3.domain.utils.mime.mail.Flag
import com.brivirix.hd3.domain.utils.mime.mail.Folder
import com.rework.replacement.TestUser
import com.rework.replacement.google.GoogleReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication
import java.io.File
import java.util.UUID

/**
 * The sync engine from domainFactory: each protocol's engine, a sync through the command queue
 * (against dovecot), a delayed send through the Gmail engine that is undone or goes, a queued MIME
 * fetch of a Gmail message.
 */
@RunWith(RobolectricTestRunner::class)
class SyncEngineTest {

    /**
     * Polls done every 100 ms until it returns true, and fails with AssertionError once the
     * deadline has passed. The default allows 20 s.
     */
    private fun waitFor(what: String, timeoutMillis: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            // The deadline is checked only after a false result, so a condition that is already
            // true returns at once, even with a zero timeout.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(100)
        }
    }

    @Test
    fun eachProtocolHasItsEngine() = GoogleReplacement().use { google ->
        val factory = google.factory
        // An empty account given the personal protocol type is enough to choose the IMAP engine.
        // It is never saved.
        val imapAccount = factory.accountRepository.createEmptyAccount().apply { protocolType = AccountProtocolType.PROTOCOL_TYPE_PERSONAL }
        assertTrue(factory.getOrCreateEngine(imapAccount) is ImapService)
        // The Gmail account does not get a new engine: it gets the very instance that the
        // factory's engine holds.
        assertSame(factory.engine.getSyncEngine(), factory.getOrCreateEngine(google.account))
    }

    /**
     * Against the dovecot of stubs/servers/start (tester@example.test): a new IMAP account's sync
     * gets its folder list, then its inbox with a message appended under a subject of this run.
     */
    @Test
    fun startSyncRunsTheFolderListAndTheInboxThroughTheQueue() {
        val app = RuntimeEnvironment.getApplication() as DesktopApplication
        // The domain factory is only read once the application's start job has finished.
        runBlocking { app.startJob.join() }
        val factory = app.domainFactory
        val account = TestUser.imapAccount(factory)
        // A random subject keeps this run's message apart from any that earlier runs left on the
        // shared server.
        val subject = "queued ${UUID.randomUUID()}"
        val serverInbox = factory.getOrCreateStore(account).getFolder("INBOX")
        val mail = File.createTempFile("mail", ".eml").apply { writeText("From: friend@example.org\r\nSubject: $subject\r\n\r\nhello\r\n") }
        // The message is on the server before the sync starts, so the inbox sync has to fetch it.
        serverInbox.importMessage(null, mail, false, null)
        try {
            factory.syncEngineEntryPointFactory.create(account).startSync(MailboxKind.KIND_EMAIL, "test")

            // The local inbox may not exist yet when polling begins, hence the null check. The
            // wait ends once any stored inbox message has this subject.
            waitFor("the appended message") {
                val inbox = factory.mailboxRepository.getMailboxByAccountIdAndType(account.id, MailboxType.TYPE_INBOX)
                inbox != null && factory.messageRepository.getLocalMessagesByTimestamp(account, inbox, 0)
                    .any { factory.messageRepository.getMessage(it.id)?.subject == subject }
            }
            // The folder list sync must also have created the Sent mailbox.
            assertNotNull(factory.mailboxRepository.getMailboxByAccountIdAndType(account.id, MailboxType.TYPE_SENT))
            val queries = (factory as DomainFactoryImpl).database.easCommandQueries
            // Finding the message is not enough: the test also waits until no SyncItems command of
            // the account is left in the queue.
            waitFor("the queue to empty") {
                queries.selectCommandsByAccountId(EasCommandType.SyncItems.ordinal.toLong(), account.id).executeAsList().isEmpty()
            }
        } finally {
            // This runs even when the test fails. Every server message with this run's subject is
            // flagged deleted and expunged, so the server inbox does not grow across runs.
            serverInbox.open(Folder.OpenMode.READ_WRITE)
            val left = serverInbox.getMessages(SearchParams(0, 0, subject, null, null, true, false, false, false), null)
            serverInbox.setFlags(left, arrayOf(Flag.DELETED), true)
            serverInbox.expunge()
            serverInbox.close(false)
        }
    }

    /**
     * Waits on the delayed-send work itself, not on the clock: the undone message is due an hour
     * ahead, so its send cannot start before the undo whatever the load; the kept one is due in two
     * seconds, and the test waits until its send work has ended, however long that takes, then
     * checks that the replacement received it no earlier than its time.
     */
    @Test
    fun aDelayedSendCanBeUndoneBeforeItGoesAndGoesAfterIt() = GoogleReplacement().use { google ->
        val factory = google.factory
        val jobs = factory.jobWorkerManager as JobWorkerManagerImpl
        // The outbox is one of the virtual folders, so it exists only after this call, which the
        // non-null assertion below relies on.
        factory.mailboxRepository.initVirtualFolders(google.account)
        val outbox = factory.mailboxRepository.getMailboxByAccountIdAndType(google.account.id, MailboxType.TYPE_OUTBOX)!!
        val drafts = factory.mailboxRepository.newSystemMailbox(google.account.id, MailboxType.TYPE_DRAFTS)
        // Both drafts are saved before anything is sent, so each already has its id when sendLater
        // uses it.
        val (undone, kept) = listOf("Undone", "Kept").map { subject ->
            factory.messageRepository.createEmptyMessage().apply {
                accountKey = google.account.id
                mailboxKey = drafts.id
                from = google.email
                fromAddress = google.email
                to = "friend@example.org"
                this.subject = subject
                text = "$subject text"
                timeStamp = System.currentTimeMillis()
                factory.messageRepository.save(this)
            }
        }
        // The move to the outbox and the delaySendTime are saved before nxSendMail, which
        // schedules a send job keyed by sendKey of the message id.
        fun sendLater(message: MessageEntity, sendTime: Long) {
            message.mailboxKey = outbox.id
            message.delaySendTime = sendTime
            factory.messageRepository.save(message)
            factory.getOrCreateEngine(google.account).nxSendMail(google.account.id, message.id)
        }
        // Sent from the drafts, so undo puts it back there.
        factory.emailUndoManager.reset()
        factory.emailUndoManager.addAction(factory.messageRepository.getMessage(undone.id)!!, drafts.id)
        // 3,600,000 ms puts the send one hour ahead.
        sendLater(undone, System.currentTimeMillis() + 3_600_000)
        assertTrue(jobs.isScheduled(SyncJobCreatorImpl.sendKey(undone.id)))

        // Undo cancels the scheduled send, which the next assertion checks. It also returns the
        // message to the drafts, which the last checks confirm.
        factory.emailUndoManager.undo()

        assertFalse(jobs.isScheduled(SyncJobCreatorImpl.sendKey(undone.id)))
        val sendTime = System.currentTimeMillis() + 2_000
        sendLater(kept, sendTime)
        waitFor("the kept message's send to end", 120_000) { !jobs.isScheduled(SyncJobCreatorImpl.sendKey(kept.id)) }
        val sent = google.server.gmail.messagesWithLabel("SENT")
        assertEquals(listOf("Kept"), sent.map { it.header("Subject") })
        // The Gmail server's internal date for the message must not come before the requested send
        // time.
        assertTrue(sent.single().internalDate >= sendTime)
        assertEquals(drafts.id, factory.messageRepository.getMessage(undone.id)!!.mailboxKey)
        // The sent message no longer counts as an outbox message to add.
        assertTrue(factory.messageRepository.getAddMessageList(outbox).none { it.id == kept.id })
    }

    /**
     * A MIME fetch queued for a Gmail message runs through the queue: the message as Gmail keeps it
     * lands in its SMIMEFile, where the S/MIME code reads it, and the command leaves the queue.
     */
    @Test
    fun aQueuedMimeFetchKeepsTheGmailMessageAsItCameInItsSMIMEFile() = GoogleReplacement().use { google ->
        val factory = google.factory
        val raw = "From: Ann <ann@example.org>\r\nTo: ${google.email}\r\nSubject: Signed\r\n\r\nAs it came\r\n"
        // deliver returns the id Gmail gives the message, which the local lookup below uses as its
        // server id.
        val id = google.server.gmail.deliver(raw.toByteArray())
        val processor = (factory.engine as IEngineFactoryImpl).commandProcessor
        // The first queue run, with an empty Bundle, must bring the delivered message into the
        // local inbox, since the lookup by server id needs it there.
        assertEquals(0, runBlocking { processor.process(google.account.id, Bundle()) })
        val inbox = factory.mailboxRepository.getMailboxByAccountIdAndType(google.account.id, MailboxType.TYPE_INBOX)!!
        val message = factory.messageRepository.getMessageByMailboxAndServerId(inbox, id)!!

        factory.easCommandRepository.enqueueToFetchMime(google.account.id, inbox.id, message.id)
        // A second run with the same empty Bundle handles the queued fetch.
        assertEquals(0, runBlocking { processor.process(google.account.id, Bundle()) })

        // The file's bytes must equal the delivered text exactly, CRLFs included.
        assertEquals(raw, String(SMIMEFile(factory.fileManager, message.id).newBufferedInputStream().use { it.readBytes() }))
        val queue = (factory as DomainFactoryImpl).database.easCommandQueries
        assertTrue(queue.selectCommandsByAccountId(EasCommandType.FetchMMIME.ordinal.toLong(), google.account.id).executeAsList().isEmpty())
    }
}
