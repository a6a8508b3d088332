package com.brivirix.hd3.api.gsuite

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleCommonException
import com.brivirix.hd3.api.gsuite.job.GmailJobUploadFile
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.interactor.interactors.DriveUploadInteractor
import com.brivirix.hd3.domain.interactor.interactors.GoogleDriveUploadInteractor
import com.brivirix.hd3.domain.model.drive.DriveUploadFile
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException
import com.brivirix.hd3.engine.IEngineFactoryImpl
import com.rework.replacement.google.GoogleReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoogleJobsTest {

    private fun GoogleReplacement.upload(name: String, text: String): DriveUploadFile {
        val file = factory.fileManager.createCacheTempFile(name)
        file.newBufferedOutputStream().use { it.write(text.toByteArray()) }
        return DriveUploadFile(name, file, text.length)
    }

    @Test
    fun aFileGoesUpToDriveAndItsShareLinkComesBack() = GoogleReplacement().use { google ->
        val item = google.upload("report.txt", "quarterly numbers")
        val links = runBlocking { GoogleDriveUploadInteractor(google.factory).executeSync(DriveUploadInteractor.Param(google.account, listOf(item))) }

        val link = links.single()
        val id = link.url.substringAfter("/file/d/").substringBefore("/view")
        val file = google.server.drive.file(id)!!
        assertEquals("report.txt", link.name)
        assertEquals("report.txt", file.get("name").asString)
        assertEquals("quarterly numbers", String(google.server.drive.content(id)!!))
        assertEquals("anyone", file.getAsJsonArray("permissions")[0].asJsonObject.get("type").asString)
        val folder = google.server.drive.file(file.getAsJsonArray("parents")[0].asString)!!
        assertEquals("Attachments", folder.get("name").asString)
    }

    @Test
    fun theOutboxIsSentThroughGmailAndStandsInItsSentLabel() = GoogleReplacement().use { google ->
        val factory = google.factory
        factory.mailboxRepository.initVirtualFolders(google.account)
        val outbox = factory.mailboxRepository.getMailboxByAccountIdAndType(google.account.id, MailboxType.TYPE_OUTBOX)!!
        val message = factory.messageRepository.createEmptyMessage().apply {
            accountKey = google.account.id
            mailboxKey = outbox.id
            from = google.email
            fromAddress = google.email
            to = "friend@example.org"
            subject = "Lunch on Friday"
            text = "Shall we meet at noon?"
            timeStamp = System.currentTimeMillis()
        }
        factory.messageRepository.save(message)

        factory.getOrCreateEngine(google.account).sendMail(google.account.id)

        val sent = google.server.gmail.messagesWithLabel("SENT").single()
        assertEquals("Lunch on Friday", sent.header("Subject"))
        assertEquals("friend@example.org", sent.header("To"))
        assertEquals("Shall we meet at noon?", google.server.gmail.snippet(sent))
        assertTrue(factory.messageRepository.getAddMessageList(outbox).isEmpty())
    }

    @Test
    fun anExpiredTokenIsRefreshedOnceAndARefusedRefreshIsTheSignInError() = GoogleReplacement().use { google ->
        val hostAuth = google.factory.accountRepository.getOrCreateHostAuthRecv(google.account)
        val before = google.factory.hostAuthRepository.getOrCreateCredential(hostAuth).accessToken!!.toInsecureString()
        google.server.expireAccessTokens()
        runBlocking { GmailJobUploadFile(google.app, google.upload("a.txt", "a"), CommandNotifier.NoNotifier, google.factory).run(google.account) }

        assertEquals(1, google.server.refreshCount.get())
        val stored = google.factory.hostAuthRepository.getCredential(hostAuth, true)!!
        assertNotEquals(before, stored.accessToken!!.toInsecureString())
        assertTrue(stored.expiration > System.currentTimeMillis())

        google.server.expireAccessTokens()
        google.server.revokeRefreshTokens()
        try {
            runBlocking { GmailJobUploadFile(google.app, google.upload("b.txt", "b"), CommandNotifier.NoNotifier, google.factory).run(google.account) }
            fail("a refused refresh must fail the job")
        } catch (e: GoogleCommonException) {
            assertEquals(401, e.statusCode)
            assertTrue(e.cause is AuthenticationFailedException)
        }
    }

    /**
     * From the engine's Gmail handler: every unread message of the inbox is marked read on the
     * server and here; a waiting read change goes, a waiting star keeps only the star.
     */
    @Test
    fun markAllAsReadReadsTheFolderOnTheServerAndHereAndSettlesItsWaitingReadChanges() = GoogleReplacement().use { google ->
        val factory = google.factory
        val ids = listOf("One", "Two", "Three").map { google.server.gmail.deliver("From: friend@example.org\r\nSubject: $it\r\n\r\n$it\r\n".toByteArray()) }
        val handler = (factory.engine as IEngineFactoryImpl).createCommandHandler(google.account)
        val inbox = factory.mailboxRepository.newSystemMailbox(google.account.id, MailboxType.TYPE_INBOX).apply {
            serverId = "INBOX"
            factory.mailboxRepository.save(this)
        }
        runBlocking { handler.createMailboxSyncHandler(inbox, null).performSync() }
        val local = factory.messageRepository.getLocalMessagesByTimestamp(google.account, inbox, 0).map { factory.messageRepository.getMessage(it.id)!! }
        assertEquals(3, local.size)
        val states = factory.messageStateChangeRepository
        states.addToMessageStateChange(inbox.type, local[0].id, 1, -1, -1, -1, -1, -1, null, null, null)
        states.addToMessageStateChange(inbox.type, local[1].id, -1, 1, -1, -1, -1, -1, null, null, null)

        handler.createMessageItemOperation().markAllAsRead(inbox.id)

        assertTrue(ids.none { "UNREAD" in google.server.gmail.message(it)!!.labelIds })
        assertTrue(local.all { factory.messageRepository.getMessage(it.id)!!.flagRead })
        assertEquals(0, factory.mailboxRepository.getMailbox(inbox.id)!!.unreadCount)
        val waiting = states.getPeekChange(google.account)!!.single()
        assertEquals(local[1].id, waiting.messageId)
        assertEquals(1, waiting.newFlagFavorite)
        assertEquals(-1, waiting.newFlagRead)
    }
}
