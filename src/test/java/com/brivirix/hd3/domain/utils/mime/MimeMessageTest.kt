/*
 * Parses a hand-built multipart message with MimeMessage, writes it out, parses that output again
 * and checks the second parse: raw and decoded headers, address lists, the text body and the
 * attachment bytes. MimeMessage needs a ComplianceManager and a FileManager, which the companion
 * object builds with java.lang.reflect.Proxy, answering only the calls the parse makes.
 * BinaryTempFileBody must be pointed at the rule's folder before any body is read.
 */
package com.brivirix.hd3.domain.utils.mime

import com.brivirix.hd3.domain.manager.ComplianceManager
import com.brivirix.hd3.domain.manager.FileManager
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import com.brivirix.hd3.domain.utils.mime.mail.Address
import com.brivirix.hd3.domain.utils.mime.mail.Part
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class MimeMessageTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun setUp() {
        // Runs after the TemporaryFolder rule has created its folder, so temporary bodies land in
        // a folder the rule removes afterwards.
        BinaryTempFileBody.setDir(tmp.root)
    }

    @Test
    fun multipartWithAttachmentAndEncodedSubjectSurvivesParseAndWriteBack() {
        // 300 bytes that are not text, so the base64 attachment must round-trip exactly.
        val pdf = ByteArray(300) { (it * 7).toByte() }
        // trimMargin strips the margins, then every \n becomes \r\n for CRLF line ends. trim drops
        // the line break that Base64.DEFAULT ends with, while its wrapping of the 400 chars for
        // 300 bytes stays.
        val raw = """
            |From: =?UTF-8?B?6rmA7LKg7IiY?= <kim@example.com>
            |To: "Lee, Ann" <ann@example.com>, bob@example.com
            |Subject: =?UTF-8?Q?Caf=C3=A9_report?=
            | =?UTF-8?B?IOKAkyBRMw==?=
            |Date: Tue, 3 Dec 2024 10:15:00 +0900
            |Message-ID: <abc.123@example.com>
            |MIME-Version: 1.0
            |Content-Type: multipart/mixed; boundary="outer"
            |
            |This is a multi-part message in MIME format.
            |--outer
            |Content-Type: text/plain; charset=UTF-8
            |Content-Transfer-Encoding: quoted-printable
            |
            |Gr=C3=BC=C3=9Fe, the report is attach=
            |ed.
            |--outer
            |Content-Type: application/pdf; name="q3.pdf"
            |Content-Disposition: attachment; filename="q3.pdf"
            |Content-Transfer-Encoding: base64
            |
            |${android.util.Base64.encodeToString(pdf, android.util.Base64.DEFAULT).trim()}
            |--outer--
            |""".trimMargin().replace("\n", "\r\n")

        val out = ByteArrayOutputStream()
        // The asserts run on the reparsed output, so they cover writeTo as well as parsing.
        parse(raw.toByteArray()).writeTo(out)
        val message = parse(out.toByteArray())

        fun header(name: String) = message.getHeader(name)!!.single()
        // The folded Subject comes back raw, with its CRLF and leading space, and only
        // unfoldAndDecode joins the two encoded words.
        assertEquals("=?UTF-8?Q?Caf=C3=A9_report?=\r\n =?UTF-8?B?IOKAkyBRMw==?=", header("Subject"))
        assertEquals("Café report – Q3", MimeUtility.unfoldAndDecode(header("Subject")))
        assertEquals("<abc.123@example.com>", header("Message-ID"))
        assertEquals("Tue, 3 Dec 2024 10:15:00 +0900", header("Date"))
        assertEquals("김철수 <kim@example.com>", Address.pack(Address.parse(header("From"))))
        // The comma inside the quoted name does not split the list, so To holds two addresses, and
        // the bare one has no personal name.
        assertEquals(
            listOf("ann@example.com" to "Lee, Ann", "bob@example.com" to null),
            Address.parse(header("To")).map { it.address to it.personal }
        )
        val viewables = ArrayList<Part>()
        val attachments = ArrayList<Part>()
        // Text parts go to viewables and the part with an attachment disposition goes to
        // attachments. The soft line break after attach= rejoins the word.
        MimeUtility.collectParts(message, viewables, attachments)
        assertEquals("Grüße, the report is attached.", MimeUtility.getTextFromPart(viewables.single()))
        val attachment = attachments.single()
        assertEquals("application/pdf", attachment.mimeType)
        assertEquals("q3.pdf", MimeUtility.getHeaderParameter(attachment.disposition, "filename"))
        assertArrayEquals(pdf, attachment.body.inputStream.use { it.readBytes() })
    }

    /** As DomainFactory.createMimeMessage opens a message, without in-app encryption. */
    private fun parse(bytes: ByteArray) = MimeMessage(bytes.inputStream(), compliance, files)

    /**
     * Proxy passes null args for a method without parameters, so answer receives an empty array
     * instead.
     */
    companion object {
        /** Only the members the MIME model calls; anything else fails the test. */
        private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any?): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
                answer(method.name, args ?: emptyArray())
            } as T

        // Backs IFile with a plain java.io.File for the stream and delete calls. delete's result
        // is dropped and null is returned.
        private fun plainFile(file: File): IFile = fake { name, _ ->
            when (name) {
                "newBufferedOutputStream" -> file.outputStream().buffered()
                "newBufferedInputStream" -> file.inputStream().buffered()
                "delete" -> file.delete().let { null }
                else -> throw UnsupportedOperationException(name)
            }
        }

        private val compliance: ComplianceManager = fake { name, _ ->
            if (name != "needInAppEncryption") throw UnsupportedOperationException(name)
            false
        }

        private val files: FileManager = fake { name, args ->
            if (name != "createTempFile") throw UnsupportedOperationException(name)
            // Only the first and third arguments are used, as prefix and directory of a real
            // temporary file that plainFile wraps.
            plainFile(File.createTempFile(args[0] as String, null, args[2] as File))
        }
    }
}
