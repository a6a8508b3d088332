/*
 * Robolectric tests that drive the real ActiveSync stack against a local EasServer and against a
 * bare JDK HttpServer. Each EAS test takes the DesktopApplication, waits for its start job,
 * creates an EAS account pointed at the server, runs FolderSyncHandler and then checks the mailbox
 * repository. folderSync also waits for the background sync the folder sync schedules, so later
 * assertions and the closing of the server do not race with it.
 */
package com.brivirix.hd3.api.activesync

import com.brivirix.hd3.data.manager.JobWorkerManagerImpl
import com.brivirix.hd3.data.manager.SyncJobCreatorImpl
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.consts.AccountProtocolType
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.http.NxByteArrayEntity
import com.brivirix.hd3.domain.http.NxCommonRequest
import com.brivirix.hd3.domain.http.NxConnectionRequestBase.METHOD_POST
import com.brivirix.hd3.domain.http.NxHttpParams
import com.brivirix.hd3.domain.platform.HTTP_CLIENT_HOST_URL
import com.brivirix.hd3.domain.platform.cypher.toSecureString
import com.brivirix.hd3.engine.eas.handler.FolderSyncHandler
import com.rework.replacement.activesync.EasServer
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Properties

@RunWith(RobolectricTestRunner::class)
class ActiveSyncJobsTest {
    /**
     * The cast fails unless the Robolectric application is a DesktopApplication.
     */
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    /**
     * A getter, so domainFactory is read when it is used, not when the test class is built.
     */
    private val factory get() = app.domainFactory

    private fun account(server: EasServer, password: String): AccountEntity {
        // Blocks until onStartApp has finished, so that none of the code below runs while start-up
        // is still going on.
        runBlocking { app.startJob.join() }
        return factory.accountRepository.createEmptyAccount().apply {
            emailAddress = "tester@example.test"
            protocolType = AccountProtocolType.PROTOCOL_TYPE_EAS
            hostAuthRecv = factory.hostAuthRepository.createEmptyHostAuth().apply {
                // The receive host auth gets the EAS server's URL and the credentials passed in; a
                // wrong password makes the server refuse the login.
                setConnection(AccountProtocolType.EXCHANGE_PROTOCOL, server.url, -1, 0)
                setLogin("tester@example.test", password.toSecureString())
            }
            // Saved before it is returned, so later lookups by account.id find it.
            factory.accountRepository.save(this)
        }
    }

    /** The folder sync, and the first syncs it asks for in the background (10 s at most). */
    private fun folderSync(account: AccountEntity): Int {
        // The account is loaded again from the repository instead of using the object passed in.
        val status = FolderSyncHandler(app, factory.accountRepository.getAccount(account.id)!!, CommandAlarm.noAlarm, factory).doFolderSync()
        // A deadline 10_000 ms from now: if the loop starts at t, it ends by t + 10 s even if the
        // job stays scheduled.
        val until = System.currentTimeMillis() + 10_000
        // Polls every 20 ms while the account's sync job is still scheduled; only the cast to
        // JobWorkerManagerImpl gives access to isScheduled.
        while ((factory.jobWorkerManager as JobWorkerManagerImpl).isScheduled(SyncJobCreatorImpl.syncKey(account.id)) && System.currentTimeMillis() < until) {
            Thread.sleep(20)
        }
        // The status of the folder sync itself, not of the jobs that followed it.
        return status
    }

    @Test
    fun theFolderListIsSyncedAndALaterFolderSyncAddsAndDeletesAFolder() = EasServer("tester@example.test", "tester").start().use { server ->
        val account = account(server, "tester")
        // 0 marks a successful folder sync, as opposed to the 401 of the refused-login test.
        assertEquals(0, folderSync(account))
        val mailboxes = factory.mailboxRepository
        assertEquals("Inbox", mailboxes.getMailboxByAccountIdAndType(account.id, MailboxType.TYPE_INBOX)!!.displayName)
        // Server ids are taken from the server's own folder list, so the test does not depend on
        // how they are assigned.
        val contacts = server.folder("Contacts")!!.serverId
        assertEquals(MailboxType.TYPE_CONTACTS, mailboxes.findMailbox(account.id, contacts)!!.type)

        // Changes on the server side; the second folder sync must pick up both the new folder
        // under Inbox and the removal of Contacts.
        val projects = server.addFolder(server.folder("Inbox")!!.serverId, "Projects", 12)
        server.deleteFolder(contacts)
        assertEquals(0, folderSync(account))

        val added = mailboxes.findMailbox(account.id, projects.serverId)!!
        assertEquals("Projects", added.displayName)
        assertEquals(MailboxType.TYPE_MAIL, added.type)
        // The expected parent is the serverId of the local Inbox mailbox, so the parent link must
        // be stored as a server id.
        assertEquals(mailboxes.findMailbox(account.id, server.folder("Inbox")!!.serverId)!!.serverId, added.parentServerId)
        // The deleted folder must be gone from the local mailboxes.
        assertNull(mailboxes.findMailbox(account.id, contacts))
    }

    @Test
    fun aRedirectedCommandIsNotFollowedAndTheClientTellsWhereItPoints() {
        // Port 0 lets the system pick a free loopback port, which is then read back from
        // server.address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val paths = mutableListOf<String>()
        val moved = "http://127.0.0.1:${server.address.port}/moved"
        // Every request is recorded and answered with a 302 to /moved and no body (length -1).
        server.createContext("/") { exchange ->
            exchange.use { paths += it.requestURI.path; it.responseHeaders.add("Location", moved); it.sendResponseHeaders(302, -1) }
        }
        server.start()
        try {
            // A client from the network manager with only its host URL set.
            val client = factory.networkManager.createHttpClient(Properties().apply {
                setProperty(HTTP_CLIENT_HOST_URL, "http://127.0.0.1:${server.address.port}/Microsoft-Server-ActiveSync")
            })
            val request = object : NxCommonRequest(METHOD_POST) {}.apply {
                // An empty command path plus the FolderSync query.
                uri = client.makeRequestUri("", "Cmd=FolderSync")
                // A one-byte body is enough, because the server never reads it.
                entity = NxByteArrayEntity(ByteArray(1), "application/vnd.ms-sync.wbxml")
            }
            // The 302 comes back as the status, which shows the client did not follow it.
            assertEquals(302, client.execute(request, 0, NxHttpParams()).statusLine.statusCode)
            assertEquals(moved, client.redirectLocation)
            // Only the first path was hit, so no request went to /moved.
            assertEquals(listOf("/Microsoft-Server-ActiveSync"), paths)
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop(0)
        }
    }

    @Test
    fun aRefusedLoginIsTheFolderSyncsStatus() = EasServer("tester@example.test", "tester").start().use { server ->
        assertEquals(401, folderSync(account(server, "wrong")))
    }
}
