/*
 * Checks the message, attachment and mailbox repositories of the app's domainFactory against its
 * local database under Robolectric. Each test first waits for the app's start job; setUp then
 * saves a fresh account and its inbox, and the message and attachment helpers fill in entities
 * tied to them. Saved messages are then read back by id, by conversation, through the EML writer
 * and parser, and through draft saving and scheduled sending. The last two tests cast the factory
 * to DomainFactoryImpl to watch SQL queries and check that a change notifies their listeners.
 */
package com.brivirix.hd3.data.repository

import android.net.Uri
import com.brivirix.hd3.data.DomainFactoryImpl
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.mapper.toUiMapper
import com.brivirix.hd3.domain.model.UiEmail
import com.brivirix.hd3.domain.model.virtual.Attachment
import com.rework.foundation.model.schedulesend.ScheduledEmailStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication
import java.io.File

/**
 * Messages from the host's domainFactory: saved with attachments into a mailbox, found in their
 * conversation, opened with their body, and written to EML and read back.
 */
@RunWith(RobolectricTestRunner::class)
class MessageJobsTest {
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    /**
     * A getter, so each use asks the application again instead of holding the factory taken at
     * construction.
     */
    private val factory: DomainFactory get() = app.domainFactory
    private lateinit var account: AccountEntity
    /**
     * The inbox row id, which stays 0 until setUp stores the saved mailbox's id.
     */
    private var inbox = 0L

    @Before
    fun setUp() {
        // The factory and its repositories are only used once the application's start job has
        // finished.
        runBlocking { app.startJob.join() }
        account = factory.accountRepository.createEmptyAccount().apply {
            emailAddress = "user@example.com"
            displayName = "User"
            protocolType = 1
        }
        factory.accountRepository.save(account)
        inbox = factory.mailboxRepository.save(factory.mailboxRepository.createEmptyMailbox().apply {
            accountKey = account.id
            type = MailboxType.TYPE_INBOX
            serverId = "INBOX"
            displayName = "Inbox"
        })
    }

    private fun message(subject: String, block: MessageEntity.() -> Unit = {}): MessageEntity =
        factory.messageRepository.createEmptyMessage().apply {
            accountKey = account.id
            mailboxKey = inbox
            this.subject = subject
            from = "Sender <sender@example.com>"
            to = "User <user@example.com>"
            timeStamp = 1_700_000_000_000
            serverMessageId = "<$subject@example.com>"
            html = "<p>Body of $subject</p>"
            text = "Body of $subject"
            block()
        }

    /**
     * Only describes the attachment; the bytes are written separately through updateAttachment
     * once the message has been saved.
     */
    private fun attachment(name: String, type: String, bytes: ByteArray): AttachmentEntity =
        factory.attachmentRepository.createEmptyAttachment().apply {
            fileName = name
            mimeType = type
            size = bytes.size.toLong()
            accountKey = account.id
        }

    /**
     * Reads the stored file behind the attachment's contentUri and fails if no stream can be
     * opened.
     */
    private fun bytesOf(attachment: AttachmentEntity): ByteArray =
        factory.attachmentRepository.openInputStream(Uri.parse(attachment.contentUri))!!.use { it.readBytes() }

    @Test
    fun aMessageWithTwoAttachmentsIsSavedListedOpenedAndComesBackFromItsEml() {
        // Each byte of the 3000-byte body is its index mod 251, so the pattern repeats every 251
        // bytes and a shifted or truncated copy does not compare equal.
        val contents = listOf("report.pdf" to ByteArray(3000) { (it % 251).toByte() }, "notes.txt" to "plain notes".toByteArray())
        val first = message("Quarterly") {
            attachments = contents.map { (name, bytes) -> attachment(name, if (name.endsWith("txt")) "text/plain" else "application/pdf", bytes) }
        }
        factory.messageRepository.save(first)
        // Pairs attachments and contents by position, so the attachment list must keep the order
        // it was given in; the bytes are written after the save so each attachment already has its
        // row.
        first.attachments!!.zip(contents).forEach { (att, content) -> factory.attachmentRepository.updateAttachment(content.second.inputStream(), att) }
        // The In-Reply-To points at the first message's Message-ID, and 60_000 ms puts the reply
        // one minute later, so ascending order is first, reply.
        val reply = message("Re: Quarterly") { serverInReplyTo = "<Quarterly@example.com>"; timeStamp += 60_000 }
        factory.messageRepository.save(reply)
        val other = message("Unrelated").also { factory.messageRepository.save(it) }

        // listed in its conversation, oldest first; another subject starts its own
        assertEquals(listOf(first.id, reply.id), factory.messageRepository.getMessagesByConversationIdOrderAsc(first).map { it.id })
        // A message with a different subject and no reply header is expected to get a conversation
        // id of its own.
        assertNotEquals(first.conversationId, other.conversationId)

        // opened with its body and attachments
        val opened = factory.messageRepository.getMessage(first.id)!!
        assertEquals("Quarterly", opened.subject)
        assertEquals("<p>Body of Quarterly</p>", factory.messageRepository.getMessageFullBodyByMessageId(first.id)!!.htmlContent)
        val stored = factory.attachmentRepository.getAttachmentList(first.id)
        assertEquals(listOf("report.pdf", "notes.txt"), stored.map { it.fileName })
        assertArrayEquals(contents[0].second, bytesOf(stored[0]))

        // written as EML, then read into a new message of the same mailbox
        val eml = File(app.cacheDir, "quarterly.eml")
        eml.outputStream().use {
            // Writes the first message as RFC 822 into the cache file, using the flag and null
            // arguments shown.
            factory.createRfc822Output(true, null, null, false).intWriteTo(account, first.id, it, false, false, null, false)
        }
        // The target message is saved empty first so that it has an id for emlParser to fill.
        val imported = factory.messageRepository.createEmptyMessage().apply { accountKey = account.id; mailboxKey = inbox }
        factory.messageRepository.save(imported)
        factory.emlManager.emlParser(account.id, imported.id, eml.path, true, null, null, false)

        val back = factory.messageRepository.getMessage(imported.id)!!
        // Subject, sender, recipient and timestamp have to survive the round trip unchanged.
        assertEquals(listOf(opened.subject, opened.from, opened.to, opened.timeStamp), listOf(back.subject, back.from, back.to, back.timeStamp))
        val body = factory.messageRepository.getMessageFullBodyByMessageId(imported.id)!!
        assertEquals(listOf("<p>Body of Quarterly</p>", "Body of Quarterly"), listOf(body.htmlContent, body.textContent))
        val backAttachments = factory.attachmentRepository.getAttachmentList(imported.id)
        assertEquals(stored.map { it.fileName to it.mimeType }, backAttachments.map { it.fileName to it.mimeType })
        backAttachments.zip(contents).forEach { (att, content) -> assertArrayEquals(content.second, bytesOf(att)) }
        // The test expects the EML file to be gone once it has been parsed.
        assertEquals(false, eml.exists())
    }

    @Test
    fun aComposedMessageIsSavedAsDraftThenScheduledInTheOutbox() = runBlocking {
        // The folder helper returns the saved mailbox id, which is compared with the draft's
        // mailboxKey below.
        val drafts = folder(MailboxType.TYPE_DRAFTS)
        val outbox = folder(MailboxType.TYPE_OUTBOX)
        val file = File(app.cacheDir, "agenda.txt").apply { writeText("agenda") }
        val email = UiEmail(account = account.toUiMapper(), draftType = 0, to = "team@example.com", subject = "Agenda",
            bodyHtml = "<p>Agenda</p>", quotedTextOffset = 12, appendRefMessageContent = true, attachments = listOf(Attachment(name = "agenda.txt", size = 6, contentType = "text/plain",
                contentUri = Uri.fromFile(file).toString())))
        val id = factory.sendOrSaveMailRepository.uiSaveDraftMessage(account.id, email)
        val draft = factory.messageRepository.getMessage(id)!!
        // The expected draftInfo ORs 0x1000000 with the quotedTextOffset 12 given above, which is
        // 0x100000C.
        assertEquals(listOf<Any?>(drafts, "Agenda", "User <user@example.com>", 0x1000000 or 12),
            listOf(draft.mailboxKey, draft.subject, draft.from, draft.draftInfo))
        assertEquals("agenda", bytesOf(factory.attachmentRepository.getAttachmentList(id).single()).decodeToString())

        // One hour ahead, so the scheduled send is still pending when the assertions run.
        val at = System.currentTimeMillis() + 3_600_000
        email.delaySendType = MessageEntity.DELAY_SEND_SCHEDULE_TYPE
        email.delaySendTime = at
        // Sending a saved draft keeps its message id and moves it to the outbox.
        assertEquals(id, factory.sendOrSaveMailRepository.uiSendDraftMessage(account.id, email))
        assertEquals(outbox, factory.messageRepository.getMessage(id)!!.mailboxKey)
        assertEquals(1, factory.attachmentRepository.getAttachmentList(id).size)
        val scheduled = factory.scheduleSendRepository.getEmail(id.toString())!!
        // The schedule-send record is looked up by the message id as a string.
        assertEquals(listOf<Any>(ScheduledEmailStatus.Scheduled, at), listOf(scheduled.status, scheduled.scheduledTime))
    }

    @Test
    fun aSavedAttachmentWhoseFileIsGoneOpensAsNotDownloaded() = runBlocking {
        val saved = message("Invoice") { attachments = listOf(attachment("invoice.pdf", "application/pdf", ByteArray(10))) }
        factory.messageRepository.save(saved)
        val att = saved.attachments!!.single()
        factory.attachmentRepository.updateAttachment(ByteArray(10).inputStream(), att)
        // Removes the stored file while the attachment row still points at it.
        File(Uri.parse(att.contentUri).path!!).delete()

        // Both the conversation view and the attachment list are expected to report state 0 for
        // the missing file.
        assertEquals(0, factory.conversationRepository.getMessage(saved.id)!!.attachments!!.single().state)
        assertEquals(0, factory.attachmentRepository.getAttachmentList(saved.id).single().uiState)
    }

    /**
     * Saves a mailbox of the given type with a serverId made from the type, and returns its id.
     */
    private fun folder(type: Int) = factory.mailboxRepository.save(factory.mailboxRepository.createEmptyMailbox().apply {
        accountKey = account.id
        this.type = type
        serverId = "folder-$type"
    })

    @Test
    fun aMessageThatDoesNotExistReadsAsNone() {
        assertNull(factory.messageRepository.getMessage(987_654))
        // Deleting an id that does not exist is expected to affect 0 rows rather than throw.
        assertEquals(0, factory.messageRepository.deleteMessageById(987_654, com.brivirix.hd3.domain.model.DeleteOptionParam.CanSync))
        assertEquals(emptyList<AttachmentEntity>(), factory.attachmentRepository.getAttachmentList(987_654))
    }

    /** A message saved for a queued server id ends its wait, and a watch of the pending targets hears of it. */
    @Test
    fun aMovedMessageIsHeardByTheQueryOfItsMailboxes() {
        val archive = factory.mailboxRepository.save(factory.mailboxRepository.createEmptyMailbox().apply {
            accountKey = account.id
            type = MailboxType.TYPE_MAIL
            serverId = "Archive"
            displayName = "Archive"
        })
        val moved = message("Moved").also { factory.messageRepository.save(it) }
        // The query object is kept so a listener can be attached and the query run again after the
        // change.
        val mailboxes = (factory as DomainFactoryImpl).database.mailboxQueries.mailboxWithMessageBridge(moved.id)
        var heard = false
        mailboxes.addListener { heard = true }

        // Moves the message into the archive mailbox, which should both notify the listener and
        // change the query's result.
        factory.messageRepository.updateMailboxKey(moved, archive)

        assertEquals(listOf(archive), mailboxes.executeAsList().map { it._id })
        assertTrue(heard)
    }

    @Test
    fun aSavedMessageForAQueuedServerIdIsHeardByThePendingTargets() {
        factory.initSyncRepository.enqueueRemoteItems(account, inbox, listOf("uid-7"))
        // Counts the queued initial-sync targets of the inbox, which is 1 after the enqueue above.
        val pending = (factory as DomainFactoryImpl).database.mailboxQueries.initSyncTargetCount(listOf(inbox))
        var heard = false
        pending.addListener { heard = true }

        // Saving a message whose serverId matches the queued "uid-7" is what clears the queue
        // entry.
        factory.messageRepository.save(message("Queued") { serverId = "uid-7" })

        // The count drops from 1 to 0, and the listener has to have fired for that change.
        assertEquals(0L, pending.executeAsOne())
        assertTrue(heard)
    }
}
