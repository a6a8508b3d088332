/*
 * Converts between WbxmlElement trees and the ActiveSync binary form, for the requests
 * JobSyncFolderHierarchy sends and the replies it reads. encode walks the tree, writing page
 * switches, tag tokens, inline strings and end markers. decode reads these back with a recursive
 * reader over one shared position. Both depend on PAGES and its reverse map TOKENS: a tag missing
 * there cannot be encoded, and it decodes under a placeholder name.
 */
package com.brivirix.hd3.api.activesync.wbxml

import java.io.ByteArrayOutputStream

/**
 * An element of an ActiveSync WBXML document: its tag, its text (for an element that holds text
 * only) and its children.
 */
class WbxmlElement(val tag: String, val text: String? = null, val children: List<WbxmlElement> = emptyList()) {
    /**
     * Returns the first match only; text() reads through this, so when a tag repeats, only the
     * first one's text is seen.
     */
    fun child(tag: String): WbxmlElement? = children.firstOrNull { it.tag == tag }

    fun children(tag: String): List<WbxmlElement> = children.filter { it.tag == tag }

    fun text(tag: String): String? = child(tag)?.text
}

/**
 * WBXML 1.3 as ActiveSync writes it (MS-ASWBXML): UTF-8, no string table, each tag a token of its
 * code page. The pages here are those the commands of this client use: FolderHierarchy (7).
 */
object Wbxml {
    private const val SWITCH_PAGE = 0x00
    private const val END = 0x01
    private const val STR_I = 0x03
    private const val OPAQUE = 0xC3
    private const val HAS_CONTENT = 0x40

    /** The tags of each code page, by token. */
    private val PAGES = mapOf(
        7 to mapOf(
            0x07 to "DisplayName", 0x08 to "ServerId", 0x09 to "ParentId", 0x0A to "Type", 0x0C to "Status",
            0x0E to "Changes", 0x0F to "Add", 0x10 to "Delete", 0x11 to "Update", 0x12 to "SyncKey",
            0x13 to "FolderCreate", 0x14 to "FolderDelete", 0x15 to "FolderUpdate", 0x16 to "FolderSync", 0x17 to "Count",
        ),
    )
    /**
     * Reverses PAGES into tag to (page, token). If a tag name appeared on two pages, only the last
     * would be kept, so names must be unique across pages.
     */
    private val TOKENS = PAGES.flatMap { (page, tags) -> tags.map { (token, tag) -> tag to (page to token) } }.toMap()

    fun encode(root: WbxmlElement): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x03, 0x01, 0x6A, 0x00))
        // -1 matches no page, so the first element always writes a page switch, and later elements
        // on the same page skip it. For example, FolderSync with a SyncKey "0" child becomes
        // SWITCH_PAGE, 7, FolderSync|HAS_CONTENT, SyncKey|HAS_CONTENT, STR_I, the byte of "0", 0,
        // END, END.
        var page = -1
        fun write(element: WbxmlElement) {
            val (elementPage, token) = TOKENS[element.tag] ?: throw IllegalArgumentException("no token for ${element.tag}")
            if (elementPage != page) {
                out.write(SWITCH_PAGE)
                out.write(elementPage)
                page = elementPage
            }
            // An element with neither text nor children is written as its bare token, with no END
            // to match it.
            val empty = element.text == null && element.children.isEmpty()
            out.write(if (empty) token else token or HAS_CONTENT)
            if (empty) return
            element.text?.let {
                out.write(STR_I)
                out.write(it.toByteArray(Charsets.UTF_8))
                out.write(0)
            }
            element.children.forEach(::write)
            out.write(END)
        }
        write(root)
        return out.toByteArray()
    }

    fun decode(bytes: ByteArray): WbxmlElement {
        var pos = 0
        // Reads a multi-byte integer of seven bits per byte, where the high bit is set on every
        // byte but the last; for example, 0x81 0x20 gives 1*128+32 = 160.
        fun multiByte(): Int {
            var value = 0
            do {
                val b = bytes[pos++].toInt() and 0xFF
                value = (value shl 7) or (b and 0x7F)
            } while (b and 0x80 != 0)
            return value
        }
        // Skips the first header byte and two multi-byte header values, then skips the string
        // table by its length. A truncated document ends in an ArrayIndexOutOfBoundsException.
        pos = 1
        multiByte()
        multiByte()
        val stringTable = multiByte()
        pos += stringTable
        var page = 0
        fun element(): WbxmlElement {
            var b = bytes[pos++].toInt() and 0xFF
            while (b == SWITCH_PAGE) {
                page = bytes[pos++].toInt() and 0xFF
                b = bytes[pos++].toInt() and 0xFF
            }
            // Only the low six bits name the tag. An unknown token becomes an "unknown:page:token"
            // tag, so lookups by name pass over it while parsing goes on.
            val tag = PAGES[page]?.get(b and 0x3F) ?: "unknown:$page:${b and 0x3F}"
            if (b and HAS_CONTENT == 0) return WbxmlElement(tag)
            val text = StringBuilder()
            val children = mutableListOf<WbxmlElement>()
            while (true) {
                when (bytes[pos].toInt() and 0xFF) {
                    END -> { pos++; break }
                    STR_I -> {
                        val start = ++pos
                        while (bytes[pos].toInt() != 0) pos++
                        text.append(String(bytes, start, pos++ - start, Charsets.UTF_8))
                    }
                    OPAQUE -> {
                        pos++
                        val length = multiByte()
                        text.append(String(bytes, pos, length, Charsets.UTF_8))
                        pos += length
                    }
                    else -> children += element()
                }
            }
            // Text pieces from inline and opaque strings are joined. An element with children
            // keeps no text, and one with the content flag but nothing inside gets an empty
            // string.
            return WbxmlElement(tag, if (children.isEmpty()) text.toString() else null, children)
        }
        return element()
    }
}
