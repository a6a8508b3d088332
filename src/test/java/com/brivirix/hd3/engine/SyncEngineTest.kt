package com.brivirix.hd3.engine

import com.brivirix.hd3.data.service.imap.ImapService
import com.brivirix.hd3.domain.entity.consts.AccountProtocolType
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.rework.replacement.google.GoogleReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The sync engine from domainFactory, against the Gmail replacement: each protocol's engine, a
 * sync through the command queue, a delayed send that is undone or goes.
 */
@RunWith(RobolectricTestRunner::class)
class SyncEngineTest {

    private fun waitFor(what: String, timeoutMillis: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(100)
        }
    }

    @Test
    fun eachProtocolHasItsEngine() = GoogleReplacement().use { google ->
        val factory = google.factory
        val imapAccount = factory.accountRepository.createEmptyAccount().apply { protocolType = AccountProtocolType.PROTOCOL_TYPE_PERSONAL }
        assertTrue(factory.getOrCreateEngine(imapAccount) is ImapService)
        assertSame(factory.engine.getSyncEngine(), factory.getOrCreateEngine(google.account))
    }

    @Test
    fun aDelayedSendCanBeUndoneBeforeItGoesAndGoesAfterIt() = GoogleReplacement().use { google ->
        val factory = google.factory
        factory.mailboxRepository.initVirtualFolders(google.account)
        val outbox = factory.mailboxRepository.getMailboxByAccountIdAndType(google.account.id, MailboxType.TYPE_OUTBOX)!!
        val drafts = factory.mailboxRepository.newSystemMailbox(google.account.id, MailboxType.TYPE_DRAFTS)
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
        // Sent from the drafts, so undo puts it back there.
        factory.emailUndoManager.reset()
        factory.emailUndoManager.addAction(factory.messageRepository.getMessage(undone.id)!!, drafts.id)
        val sendTime = System.currentTimeMillis() + 2_000
        for (message in listOf(undone, kept)) {
            message.mailboxKey = outbox.id
            message.delaySendTime = sendTime
            factory.messageRepository.save(message)
            factory.getOrCreateEngine(google.account).nxSendMail(google.account.id, message.id)
        }
        assertTrue(google.server.gmail.messagesWithLabel("SENT").isEmpty())

        factory.emailUndoManager.undo()

        waitFor("the kept message to go") { google.server.gmail.messagesWithLabel("SENT").isNotEmpty() }
        assertTrue(System.currentTimeMillis() >= sendTime)
        Thread.sleep(500)
        assertEquals(listOf("Kept"), google.server.gmail.messagesWithLabel("SENT").map { it.header("Subject") })
        assertEquals(drafts.id, factory.messageRepository.getMessage(undone.id)!!.mailboxKey)
        assertTrue(factory.messageRepository.getAddMessageList(outbox).none { it.id == kept.id })
    }
}
