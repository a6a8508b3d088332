package com.brivirix.hd3.api.imap.store

import android.content.Context
import com.brivirix.hd3.api.imap.store.imap.ImapResponse
import com.brivirix.hd3.api.imap.transport.SmtpSender
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.manager.ComplianceManager
import com.brivirix.hd3.domain.manager.FileManager
import com.brivirix.hd3.domain.model.AttachmentDownloadListener
import com.brivirix.hd3.domain.model.SearchParams
import com.brivirix.hd3.domain.platform.cypher.SecureString
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import com.brivirix.hd3.domain.utils.mime.BinaryTempFileBody
import com.brivirix.hd3.domain.utils.mime.MimeMessage
import com.brivirix.hd3.domain.utils.mime.MimeUtility
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException
import com.brivirix.hd3.domain.utils.mime.mail.FetchProfile
import com.brivirix.hd3.domain.utils.mime.mail.Flag
import com.brivirix.hd3.domain.utils.mime.mail.Folder
import com.brivirix.hd3.domain.utils.mime.mail.Message
import com.brivirix.hd3.domain.utils.mime.mail.Part
import com.brivirix.hd3.domain.utils.mime.mail.PushCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.lang.reflect.Proxy
import java.util.UUID
import kotlin.concurrent.thread

/**
 * The IMAP store against the dovecot that stubs/servers/start runs (tester@example.test), each
 * run in folders of its own.
 */
@RunWith(RobolectricTestRunner::class)
class ImapStoreTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val run = UUID.randomUUID().toString().take(8)

    @Before
    fun setUp() {
        BinaryTempFileBody.setDir(tmp.root)
    }

    @Test
    fun wrongPasswordIsRefusedAndRightOneAccepted() {
        assertEquals(-1, store("tester").checkSettings(0, false).resultCode)
        try {
            store("wrong").checkSettings(0, false)
            throw AssertionError("a wrong password was accepted")
        } catch (e: AuthenticationFailedException) {
            assertEquals(5, e.exceptionType)
        }
    }

    @Test
    fun foldersAreCreatedRenamedAndDeletedWithUnicodeNames() {
        val store = store("tester")
        val name = "Tëst-$run"
        val folder = store.getFolder(name)
        assertTrue(folder.create(Folder.FolderType.HOLDS_MESSAGES))
        assertTrue(store.updateFolders()!!.any { it.name == name })
        assertTrue(folder.renameFolder("$name-renamed"))
        assertFalse(store.getFolder(name).exists())
        assertTrue(store.deleteFolder("$name-renamed"))
        assertFalse(store.getFolder("$name-renamed").exists())
        assertEquals("/", store.loadPathSeparator())
    }

    @Test
    fun messagesAreSearchedFetchedFlaggedCopiedAndExpunged() {
        val store = store("tester")
        val source = store.getFolder("Src-$run").also { it.create(Folder.FolderType.HOLDS_MESSAGES) }
        val target = store.getFolder("Dst-$run").also { it.create(Folder.FolderType.HOLDS_MESSAGES) }
        try {
            for (i in 1..3) source.importMessage(null, mail("note $i $run", i == 2), false, null)
            source.open(Folder.OpenMode.READ_WRITE)
            val all = source.getMessages(0L, 86400000L, null)
            assertEquals(3, all.size)

            val found = source.getMessages(SearchParams(0, 0, "note 2 $run", null, null, true, false, false, false), null)
            val message = found.single()
            source.fetch(arrayOf(message), FetchProfile().apply { add(FetchProfile.Item.STRUCTURE) }, null, null)
            assertEquals("note 2 $run", message.subject)
            val viewables = ArrayList<Part>()
            val attachments = ArrayList<Part>()
            MimeUtility.collectParts(message, viewables, attachments)
            val attachment = attachments.single()
            var copied = 0L
            source.fetch(arrayOf(message), FetchProfile().apply { add(attachment) }, object : Folder.MessageRetrievalListener {
                override fun messageRetrieved(message: Message?, originalMessage: Message?) {}
                override fun loadAttachmentProgress(progress: Int) {}
                override fun getLiteralListener() = AttachmentDownloadListener { copied = it; true }
            }, null)
            assertEquals("report", attachment.body.inputStream.use { String(it.readBytes()) })
            assertTrue(copied > 0)

            source.setFlags(arrayOf(message), arrayOf(Flag.FLAGGED), true)
            val flagged = source.getMessages(arrayOf(Flag.FLAGGED), null, null).single()
            assertEquals(message.uid, flagged.uid)

            val newUids = ArrayList<String>()
            source.copyMessages(arrayOf(message), target, object : Folder.MessageUpdateCallbacks {
                override fun onMessageUidChange(message: Message, newUid: String) { newUids += newUid }
                override fun onMessageNotFound(message: Message) {}
            })
            source.setFlags(arrayOf(message), arrayOf(Flag.DELETED), true)
            source.expunge()
            assertEquals(2, source.getMessages(0L, 86400000L, null).size)
            assertEquals(1, newUids.size)
            assertEquals(1, target.messageCount)
            source.close(false)
        } finally {
            store.deleteFolder(source.name)
            store.deleteFolder(target.name)
        }
    }

    @Test
    fun idleReportsANewMessage() {
        val store = store("tester")
        val folder = store.getFolder("Idle-$run").also { it.create(Folder.FolderType.HOLDS_MESSAGES) }
        try {
            folder.pushOpen(Folder.OpenMode.READ_ONLY)
            assertTrue(folder.isSupportIdle)
            val seen = ArrayList<String>()
            val idle = thread {
                folder.sendIdle(object : PushCallback<ImapResponse> {
                    override fun getIdleRefreshMinutes() = 1
                    override fun handleAsyncUntaggedResponse(response: ImapResponse) {
                        if (response.isContinuationRequest) {
                            store.getFolder(folder.name).importMessage(null, mail("idle $run", false), false, null)
                        } else if (response.isDataResponse(1, "EXISTS")) {
                            seen += response.getStringOrEmpty(0).string
                            folder.stopIdle(false)
                        }
                    }
                })
            }
            idle.join(30000)
            assertEquals(listOf("1"), seen)
            folder.close(false)
        } finally {
            store.deleteFolder(folder.name)
        }
    }

    @Test
    fun smtpDeliversToTheInboxAndRefusesAWrongPassword() {
        val subject = "smtp $run"
        SmtpSender(RuntimeEnvironment.getApplication(), factory, null, hostAuth(587, "tester"), false).run {
            open()
            send("tester@example.test", listOf("tester@example.test"), mail(subject, false).readBytes())
            close()
        }
        val inbox = store("tester").getFolder("INBOX")
        inbox.open(Folder.OpenMode.READ_ONLY)
        val params = SearchParams(0, 0, subject, null, null, true, false, false, false)
        var found = inbox.getMessages(params, null)
        for (i in 0 until 50) {
            if (found.isNotEmpty()) break
            Thread.sleep(200)
            found = inbox.getMessages(params, null)
        }
        inbox.close(false)
        assertEquals(1, found.size)
        try {
            SmtpSender(RuntimeEnvironment.getApplication(), factory, null, hostAuth(587, "wrong"), false).open()
            throw AssertionError("a wrong password was accepted")
        } catch (e: AuthenticationFailedException) {
            assertEquals(5, e.exceptionType)
        }
    }

    private fun mail(subject: String, withAttachment: Boolean): File {
        val body = if (!withAttachment) "Content-Type: text/plain\r\n\r\nhello\r\n" else
            "Content-Type: multipart/mixed; boundary=\"b\"\r\n\r\n--b\r\nContent-Type: text/plain\r\n\r\nhello\r\n" +
                "--b\r\nContent-Type: text/plain; name=\"r.txt\"\r\nContent-Disposition: attachment; filename=\"r.txt\"\r\n" +
                "Content-Transfer-Encoding: base64\r\n\r\ncmVwb3J0\r\n--b--\r\n"
        return tmp.newFile().apply {
            writeText("From: tester@example.test\r\nTo: tester@example.test\r\nSubject: $subject\r\nMIME-Version: 1.0\r\n$body")
        }
    }

    private fun store(password: String) =
        ImapStore(RuntimeEnvironment.getApplication(), factory, null, hostAuth(143, password))

    private fun hostAuth(port: Int, password: String): HostAuthEntity =
        fake { name, _ ->
            when (name) {
                "getAddress" -> "127.0.0.1"
                "getPort" -> port
                "getFlags" -> 2 or 8
                "getLoginId" -> "tester@example.test"
                "getPassword" -> SecureString(password.toCharArray())
                "isOAuthType" -> false
                else -> throw UnsupportedOperationException(name)
            }
        }

    companion object {
        private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any?): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
                answer(method.name, args ?: emptyArray())
            } as T

        private fun plainFile(file: File): IFile = fake { name, _ ->
            when (name) {
                "newBufferedOutputStream" -> file.outputStream().buffered()
                "newBufferedInputStream" -> file.inputStream().buffered()
                "delete" -> file.delete().let { null }
                else -> throw UnsupportedOperationException(name)
            }
        }

        private val compliance: ComplianceManager = fake { _, _ -> false }
        private val files: FileManager = fake { _, args -> plainFile(File.createTempFile(args[0] as String, null, args[2] as File)) }
        private val factory: DomainFactory = fake { name, _ ->
            when (name) {
                "createMimeMessage" -> MimeMessage(compliance, files)
                "getFileManager" -> files
                "getContext" -> RuntimeEnvironment.getApplication() as Context
                else -> throw UnsupportedOperationException(name)
            }
        }
    }
}
