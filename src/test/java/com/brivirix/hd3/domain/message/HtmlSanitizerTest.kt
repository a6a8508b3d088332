/*
 * Runs HtmlSanitizer.sanitizeHtml on small HTML samples and checks by substring which tags,
 * attributes and URLs remain, with images allowed and refused.
 */
package com.brivirix.hd3.domain.message

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HtmlSanitizerTest {
    /**
     * Puts a script, an event handler, a javascript: link and an iframe next to an inline style, a
     * plain https link and an image by content id, so each assert covers one kind of content.
     */
    private val html = """<div style="color:red" onclick="steal()">Hi<script>alert(1)</script>
        <a href="javascript:steal()">x</a><a href="https://example.org/">y</a>
        <img src="cid:logo"><iframe src="https://example.org/"></iframe></div>"""

    @Test
    fun scriptsAndHandlersGoFormattingStays() {
        val clean = HtmlSanitizer.sanitizeHtml(html, true)
        assertFalse(clean.contains("script"))
        assertFalse(clean.contains("onclick"))
        assertFalse(clean.contains("javascript"))
        assertFalse(clean.contains("iframe"))
        assertTrue(clean.contains("style=\"color:red\""))
        assertTrue(clean.contains("href=\"https://example.org/\""))
        assertTrue(clean.contains("<img src=\"cid:logo\">"))
    }

    @Test
    fun imagesGoWhenNotAllowed() {
        assertFalse(HtmlSanitizer.sanitizeHtml(html, false).contains("<img"))
        // A null input returns an empty string.
        assertEquals("", HtmlSanitizer.sanitizeHtml(null, true))
    }

    @Test
    fun backgroundImagesGoWhenImagesAreNotAllowed() {
        val newsletter = """<table background="https://example.org/bg.png"><tr>
            <td style="background-image:url('https://example.org/pixel.gif')">News</td></tr></table>"""
        val clean = HtmlSanitizer.sanitizeHtml(newsletter, false)
        // Both the table's background attribute and the cell's background-image style must go when
        // images are refused. The sanitized text is the failure message, so a miss shows what was
        // left.
        assertFalse(clean, clean.contains("example.org"))
        assertTrue(clean.contains("News"))
    }
}
