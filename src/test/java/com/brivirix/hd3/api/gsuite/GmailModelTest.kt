/*
 * Checks two Gmail model helpers against saved JSON responses. The stream functions decode the
 * base64url body field of a message or an attachment into the output stream, and CalendarId packs
 * an id and a kind into a server id string and reads them back.
 */
package com.brivirix.hd3.api.gsuite

import com.brivirix.hd3.api.gsuite.model.CalendarId
import com.brivirix.hd3.api.gsuite.model.attachmentBase64Stream
import com.brivirix.hd3.api.gsuite.model.messageBase64Stream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class GmailModelTest {
    @Test
    fun savedResponsesDecodeToTheirBase64UrlField() {
        // The bytes above 0x7F and the URL-safe encoder make the byte-for-byte comparison show
        // that the raw field is decoded with the URL alphabet and written without any text
        // conversion.
        val mime = "Subject: ?>\r\n\r\n\u00ff\u00fe body".toByteArray(Charsets.ISO_8859_1)
        val raw = Base64.getUrlEncoder().encodeToString(mime)
        val message = ByteArrayOutputStream()
        messageBase64Stream(ByteArrayInputStream("""{"id":"m1","labelIds":["INBOX"],"raw":"$raw"}""".toByteArray()), message, null)
        assertArrayEquals(mime, message.toByteArray())

        val attachment = ByteArrayOutputStream()
        attachmentBase64Stream(ByteArrayInputStream("""{"size":3,"data":"AQID"}""".toByteArray()), attachment, Charsets.UTF_8)
        assertArrayEquals(byteArrayOf(1, 2, 3), attachment.toByteArray())
    }

    @Test
    fun calendarServerIdReadsBackItsIdAndKind() {
        val calendar = CalendarId.create(CalendarId("team@group.calendar.google.com", "calendar#calendarListEntry").toPacked())
        assertEquals("team@group.calendar.google.com", calendar?.id)
        assertEquals("calendar#calendarListEntry", calendar?.kind)
        // A server id that is not a packed CalendarId, such as a label id, yields null.
        assertNull(CalendarId.create("Label_12"))
    }
}
