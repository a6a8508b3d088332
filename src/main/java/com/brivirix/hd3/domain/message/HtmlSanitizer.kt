/*
 * Cleans a message body in two passes. First, jsoup's clean keeps only the tags, attributes and
 * URL protocols of a relaxed list widened for mail. When images are not allowed, a second pass
 * parses that result again and strips style attributes that could still load an image through CSS.
 */
package com.brivirix.hd3.domain.message

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.safety.Safelist

/**
 * Makes a message's HTML body safe to show: scripts, frames, forms, event handler attributes and
 * script links are dropped, while the formatting mail relies on (tables, fonts, inline styles,
 * colours) stays. The work is jsoup's Cleaner with an allow-list for mail.
 */
object HtmlSanitizer {
    private val FORMAT_ATTRIBUTES = arrayOf(
        "style", "class", "id", "dir", "align", "valign", "bgcolor", "color", "face", "size",
        "width", "height", "border", "cellpadding", "cellspacing", "background"
    )

    /**
     * Returns the sanitized body HTML; null or empty input gives "". With allowImages false,
     * images are dropped as well; with it true they stay, from http(s), cid (inline attachments)
     * or data sources.
     */
    @JvmStatic
    fun sanitizeHtml(html: String?, allowImages: Boolean): String {
        if (html.isNullOrEmpty()) return ""
        val safelist = Safelist.relaxed()
            .addTags("font", "center", "span", "div", "hr", "small", "big", "s", "strike", "del", "ins")
            .addAttributes(":all", *FORMAT_ATTRIBUTES)
            .addProtocols("img", "src", "cid", "data")
        if (!allowImages) {
            safelist.removeTags("img")
            // The background attribute can point at an image, so it goes along with img.
            safelist.removeAttributes(":all", "background")
        }
        val settings = Document.OutputSettings().prettyPrint(false)
        val cleaned = Jsoup.clean(html, "", safelist, settings)
        if (allowImages) return cleaned
        val doc = Jsoup.parseBodyFragment(cleaned)
        doc.outputSettings(settings)
        doc.select("[style]").forEach { element ->
            val style = element.attr("style")
            // A backslash is caught too, because CSS escapes can spell url( in a form the plain
            // text check misses.
            if (style.contains("url(", ignoreCase = true) || style.contains("\\") ||
                style.contains("image-set", ignoreCase = true)
            ) {
                element.removeAttr("style")
            }
        }
        return doc.body().html()
    }
}
