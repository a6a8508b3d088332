/*
 * Tests the MIME helpers against small inputs built in memory: unfolding and decoding of encoded
 * words, header parameter lookup, Received date extraction, address list round trips, and transfer
 * decoding with sorting of a multipart into viewables and attachments. Each test compares exact
 * decoded strings, epoch milliseconds or byte counts.
 */
package com.brivirix.hd3.domain.utils.mime

import com.brivirix.hd3.domain.extension.findReceivedDate
import com.brivirix.hd3.domain.status.FileExtTable
import com.brivirix.hd3.domain.utils.mime.mail.Address
import com.brivirix.hd3.domain.utils.mime.mail.Body
import com.brivirix.hd3.domain.utils.mime.mail.Part
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.InputStream
import java.io.OutputStream

@RunWith(RobolectricTestRunner::class)
class MimeRulesTest {
    @Test
    fun foldedAndEncodedHeaders() {
        // Adjacent encoded words lose the folding white space between them; a broken word stays.
        assertEquals(
            "Andréé and =?bogus",
            MimeUtility.unfoldAndDecode("=?ISO-8859-1?Q?Andr=E9?=\r\n =?UTF-8?B?w6k=?= and =?bogus")
        )
        // In Q encoding an underscore stands for a space.
        assertEquals("a b", MimeUtility.unfoldAndDecode("=?UTF-8?Q?a_b?="))
        val disposition = "attachment;\r\n filename=\"a;b \\\"c\\\".txt\"; size=3"
        assertEquals("attachment", MimeUtility.getHeaderParameter(disposition, null))
        // Name matching ignores case, and the quoted value keeps its semicolon and drops the
        // escaping backslashes.
        assertEquals("a;b \"c\".txt", MimeUtility.getHeaderParameter(disposition, "FILENAME"))
        assertEquals("3", MimeUtility.getHeaderParameter(disposition, "size"))

        val headers = MimeHeader()
        headers.addHeader("Received", "from a by b;\r\n Tue, 3 Dec 2024 10:15:00 +0900")
        headers.addHeader("Received", "from c by d; not a date")
        headers.addHeader("Received", "from e (x; y) by f; Mon, 2 Dec 2024 23:00:00 +0000")
        // The unparsable second header is skipped and order follows the headers; the semicolon
        // inside "(x; y)" must not cut the date. 10:15 at +0900 on 3 Dec is 01:15 UTC, 1733188500
        // s; 23:00 UTC on 2 Dec is 2h15m earlier, 1733180400 s.
        assertEquals(listOf(1733188500000L, 1733180400000L), headers.findReceivedDate().map { it.time })
    }

    @Test
    fun addressLists() {
        val list = "\"Doe, John\" <john@x.com>,\r\n =?UTF-8?Q?J=C3=BCrgen?= <j@y.de>, undisclosed-recipients:;"
        val addresses = Address.parse(list)
        // The comma inside the quoted name does not split the list, and the empty group adds no
        // address.
        assertEquals(listOf("john@x.com", "j@y.de"), addresses.map { it.address })
        assertEquals(listOf("Doe, John", "Jürgen"), addresses.map { it.personal })
        // Packing quotes only the name that contains a comma.
        assertEquals("\"Doe, John\" <john@x.com>, Jürgen <j@y.de>", Address.pack(addresses))
        assertEquals(addresses.toList(), Address.unpack(Address.pack(addresses)).toList())
    }

    @Test
    fun transferEncodingsCharsetsAndPartRoles() {
        val multipart = MimeMultipart().apply {
            // =E9 is é in ISO-8859-1, =3D is "=", the =20 before the hard break stays a space, and
            // the soft break joins "soft" to " break".
            addBodyPart(part("text/plain; charset=ISO-8859-1", "Quoted-Printable", "caf=E9 =3D 1=20\r\nsoft=\r\n break"))
            // The CRLF inside the base64 is skipped.
            addBodyPart(part("text/html; charset=\"utf-8\"", "base64", "PHA+w6k8\r\nL3A+"))
            addBodyPart(part("image/png; name=\"dot.png\"", "base64", "iVBO"))
            // An inline disposition with a filename still leaves this text part among the
            // viewables.
            addBodyPart(part("text/plain", "7bit", "note").apply { setHeader("Content-Disposition", "inline; filename=n.txt") })
        }
        val viewables = ArrayList<Part>()
        val attachments = ArrayList<Part>()
        MimeUtility.collectParts(MimeBodyPart().apply { body = multipart }, viewables, attachments)
        assertEquals(
            listOf("café = 1 \r\nsoft break", "<p>é</p>", "note"),
            viewables.map { MimeUtility.getTextFromPart(it) }
        )
        assertEquals(listOf("image/png"), attachments.map { it.mimeType })
        // Four base64 characters decode to three bytes.
        assertEquals(3, attachments.single().body.inputStream.readBytes().size)
    }

    @Test
    fun anMp4VideoTypeGivesTheMp4Extension() {
        assertEquals(".mp4", FileExtTable.getFileExt("video/mp4"))
    }

    /** A part whose body reads the encoded text through the transfer decoding that parsing uses. */
    private fun part(contentType: String, encoding: String, encoded: String) = MimeBodyPart().apply {
        setHeader("Content-Type", contentType)
        body = object : Body {
            // Decodes afresh on every call, so the body can be read more than once.
            override fun getInputStream(): InputStream = MimeUtility.decodeBody(encoded.byteInputStream(), encoding)
            override fun writeTo(out: OutputStream?) = Unit
            override fun getEncoding(): String? = null
        }
    }
}
