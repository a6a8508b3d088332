/*
 * Document entry that adds cursor, url, creation time, a private string and an optional path to
 * BaseItem; its getters recompute display text on every access.
 */
package com.brivirix.hd3.domain.model.officenote

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

data class DocumentItem(
    override val uid: String,
    override val name: String?,
    override val isSpace: Boolean = false,
    val cursor: String,
    val url: String,
    val dtCreate: String,
    val private: String,
    val paths: List<PagePath>? = null,
) : BaseItem(uid, name, isSpace), com.rework.foundation.platform.Parcelable {

    /**
     * Each call builds both formatters and parses dtCreate, then prints yyyy-MM-dd in the parsed
     * offset without changing zone; a string that does not match the pattern throws.
     */
    val date: String
        get() {
            val timeFormatUTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US)
            val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US)
            val dateTime = ZonedDateTime.parse(dtCreate, timeFormatUTC)
            return dateTime.format(dateFormat)
        }

    /**
     * Joins every title except the last with " / ", so two entries give just the first title; a
     * null or single-entry list gives null.
     */
    val pagePath: String?
        get() {
            if (paths != null && paths.size > 1) {
                return paths.dropLast(1).joinToString(" / ") { it.title ?: "" }
            }
            return null
        }

    /**
     * Get the main domain from the URL of the shared link.
     */
    val shareLinkMainDomain: String
        get() = url.extractMainDomain()

}
