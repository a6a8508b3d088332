/*
 * A single helper that turns a message body into short one-line preview text.
 */
package com.brivirix.hd3.data.utils

import com.brivirix.hd3.domain.model.BodyType
import com.brivirix.hd3.domain.utils.HtmlToTextConverter

/** Helpers of the data layer's repositories. */
object Utility {
    private const val SNIPPET_LENGTH = 200

    /** The first [SNIPPET_LENGTH] characters of a body's text on one line (an HTML body's text, without its markup). */
    fun extractSnippetText(body: String, bodyType: BodyType): String {
        val text = if (bodyType == BodyType.Html) HtmlToTextConverter.convertHtmlToPlainText(body) else body
        // "  Hi\n\n there " becomes "Hi there". The whitespace is collapsed before trim and take,
        // so the limit of 200 counts the characters left after that.
        return text.replace(Regex("\\s+"), " ").trim().take(SNIPPET_LENGTH)
    }
}
