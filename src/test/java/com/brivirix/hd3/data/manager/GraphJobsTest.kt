/*
 * Drives Microsoft Graph work, namely OneDrive uploads, token renewal and Teams meeting creation,
 * against a GraphServer started for each test. account builds an Office 365 EWS account whose
 * OAuth sign-in is packed from the server's authority and tokens. Its Graph root URL is stored as
 * an account extension under GraphManagerImpl.GRAPH_URL_KEY, so Graph calls go to the test server.
 * upload writes a temp file, runs OneDriveUploadInteractor synchronously and returns the share
 * links it produced. The tests compare those links against the server's file store and its token
 * request counter.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.entity.consts.AccountProtocolType
import com.brivirix.hd3.domain.interactor.interactors.DriveUploadInteractor
import com.brivirix.hd3.domain.interactor.interactors.OneDriveUploadInteractor
import com.brivirix.hd3.domain.model.OnlineMeetingArg
import com.brivirix.hd3.domain.model.OnlineMeetingType
import com.brivirix.hd3.domain.model.drive.CloudShareLinkState
import com.brivirix.hd3.domain.model.drive.CloudStorageShareLink
import com.brivirix.hd3.domain.model.drive.DriveUploadFile
import com.brivirix.hd3.domain.oauth.schema.ADALAuthPackedString
import com.brivirix.hd3.domain.platform.cypher.toSecureString
import com.rework.replacement.graph.GraphServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class GraphJobsTest {
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    private val factory get() = app.domainFactory

    /** An Office 365 account signed in (Azure AD) at the Graph replacement, whose Graph root is its setting. */
    private fun account(graph: GraphServer): AccountEntity {
        // account is the first factory use in each test, so it waits for the start job itself.
        runBlocking { app.startJob.join() }
        // The packed string combines the server's authority URL, the resource, a client id, the
        // user and whatever graph.signIn() returns, and is stored as the host auth's OAuth extra.
        val signIn = ADALAuthPackedString(graph.authorityUrl, "https://outlook.office365.com/", "client-id", graph.email, graph.signIn())
        return factory.accountRepository.createEmptyAccount().apply {
            emailAddress = graph.email
            protocolType = AccountProtocolType.PROTOCOL_TYPE_EWS
            hostAuthRecv = factory.hostAuthRepository.createEmptyHostAuth().apply {
                setConnection(AccountProtocolType.EWS_PROTOCOL, "outlook.office365.com", 443, 1)
                setLogin(graph.email)
                setAuthExtra(HostAuthEntity.OAUTH_SCHEME, signIn.string.toSecureString(), null)
            }
            factory.accountRepository.save(this)
            // The account is saved first so it has an id for the extension row.
            factory.accountRepository.insertOrUpdateExt(id, GraphManagerImpl.GRAPH_URL_KEY, graph.graphUrl)
        }
    }

    private fun upload(account: AccountEntity, name: String, text: String) = runBlocking {
        val file = factory.fileManager.createCacheTempFile(name)
        file.newBufferedOutputStream().use { it.write(text.toByteArray()) }
        // The size passed is text.length, which equals the byte count only for single-byte text
        // such as these ASCII samples.
        OneDriveUploadInteractor(factory).executeSync(DriveUploadInteractor.Param(account, listOf(DriveUploadFile(name, file, text.length))))
    }

    @Test
    fun aOneDriveUploadReturnsALink() = GraphServer("user@contoso.example").start().use { graph ->
        val link = upload(account(graph), "report.txt", "quarterly numbers").single()

        val file = graph.file("Attachments/report.txt")!!
        assertEquals("quarterly numbers", String(file.content))
        // The returned url is the webUrl of the single sharing link the server made, and that link
        // has anonymous scope.
        assertEquals(file.links.single().getString("webUrl"), link.url)
        assertEquals("anonymous", file.links.single().getString("scope"))
        assertEquals(CloudShareLinkState.Uploaded, (link as CloudStorageShareLink).state)
    }

    @Test
    fun anExpiredGraphTokenIsRenewedOnceAndARefusedSignInFailsTheUpload() = GraphServer("user@contoso.example").start().use { graph ->
        val account = account(graph)
        upload(account, "a.txt", "a")
        // The first upload needs one token request; the second reuses the token, so the count
        // stays at 1.
        assertEquals(1, graph.tokenRequests.get())
        upload(account, "b.txt", "b")
        assertEquals(1, graph.tokenRequests.get())

        // After expiry exactly one more token request is made, and the upload still lands.
        graph.expireAccessTokens()
        upload(account, "c.txt", "c")
        assertEquals(2, graph.tokenRequests.get())
        assertEquals("c", String(graph.file("Attachments/c.txt")!!.content))

        graph.expireAccessTokens()
        // With the refresh token revoked as well, renewal fails; the upload comes back as an Error
        // link and no file is stored.
        graph.revokeRefreshTokens()
        val failed = upload(account, "d.txt", "d").single() as CloudStorageShareLink
        assertTrue(failed.state is CloudShareLinkState.Error)
        assertEquals(null, graph.file("Attachments/d.txt"))
    }

    /** OnlineMeetingManager.createMeeting makes a Teams meeting through Graph and keeps it under the event screen that asked. */
    @Test
    fun aTeamsMeetingMadeThroughGraphIsKeptForTheScreenThatAsked() = GraphServer("user@contoso.example").start().use { graph ->
        val account = account(graph)
        // A unique screen id keeps the meeting stored by this run apart from any other.
        val screen = "screen-" + UUID.randomUUID()
        val args = OnlineMeetingArg(screen, account.id, "", false, true, 1_000L, 2_000L, "Weekly sync", false, false, null)

        val made = runBlocking { factory.onlineMeetingManager.createMeeting(OnlineMeetingType.Teams, args) }!!

        // The result's meetingCode is the key of the meeting in the server's map, and that
        // meeting's joinWebUrl must match the result.
        val onServer = graph.meetings.getValue(made.meetingCode)
        assertEquals("Weekly sync", onServer.getString("subject"))
        assertEquals(onServer.getString("joinWebUrl"), made.joinUrl)
        val kept = factory.onlineMeetingRepository.restoreOnlineMeeting(OnlineMeetingType.Teams, account.id, screen)!!
        assertEquals(made.joinUrl, kept.meetingInfo!!.joinUrl)
        // The kept record is expected to be marked dirty.
        assertTrue(kept.dirty)
    }
}
