package com.brivirix.hd3.data.message

import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.utils.HtmlToTextConverter
import com.brivirix.hd3.domain.utils.mime.MimeUtility
import com.brivirix.hd3.domain.utils.mime.mail.Part

/**
 * Turns the viewable parts of a MIME message into the stored body fields.
 */
object ConversionUtilities {

    /**
     * The HTML and plain text of a message, each joined from its parts in order (null when it has
     * none), and a snippet: the plain text, or the HTML as text, folded to at most 200 characters.
     */
    class BodyFieldData(
        @JvmField val htmlContent: String?,
        @JvmField val textContent: String?,
        @JvmField val snippet: String,
    )

    /**
     * The sensitivity a Sensitivity header names (1 personal, 2 private, 3 company-confidential),
     * 0 for none or another value.
     */
    @JvmStatic
    fun sensitivityOf(headerValue: String?): Int =
        (1..3).firstOrNull { MessageEntity.convertToSensitivityHeaderValue(it).equals(headerValue?.trim(), ignoreCase = true) } ?: 0

    @JvmStatic
    fun parseBodyFields(viewables: List<Part>): BodyFieldData {
        val html = StringBuilder()
        val text = StringBuilder()
        viewables.forEach { part ->
            val content = MimeUtility.getTextFromPart(part) ?: return@forEach
            if (part.isMimeType("text/html")) html.append(content) else text.append(content)
        }
        val htmlContent = html.takeIf { it.isNotEmpty() }?.toString()
        val textContent = text.takeIf { it.isNotEmpty() }?.toString()
        val plain = textContent ?: htmlContent?.let { HtmlToTextConverter.convertHtmlToPlainText(it) } ?: ""
        return BodyFieldData(htmlContent, textContent, plain.replace(Regex("\\s+"), " ").trim().take(200))
    }
}
