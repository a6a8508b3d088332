/*
 * Document bookmark that adds cursor, url, creation time, path and sharing flags to BaseItem, and
 * derives display text from them.
 */
package com.brivirix.hd3.domain.model.officenote

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

data class DocumentBookmarkItem(
    override val uid: String,
    override val name: String?,
    override val isSpace: Boolean = false,
    val cursor: String,
    val url: String,
    val dtCreate: String,
    val paths: List<PagePath>? = null,
    val isShared: Boolean,
    val isWebShared: Boolean,
) : BaseItem(uid, name, isSpace), com.rework.foundation.platform.Parcelable {
    /**
     * Parses dtCreate (a pattern with milliseconds and an offset) and keeps the calendar date in
     * that offset, so it never converts to the device zone; input that does not match makes parse
     * throw DateTimeParseException.
     */
    val date: String
        get() {
            val timeFormatUTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US)
            val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US)
            val dateTime = ZonedDateTime.parse(dtCreate, timeFormatUTC)
            return dateTime.format(dateFormat)
        }

    /**
     * With paths A, B, C this gives "A / B": the last entry is dropped and null titles become
     * empty strings, while a null or single-entry list gives null.
     */
    val pagePath: String?
        get() {
            if (paths != null && paths.size > 1) {
                return paths.dropLast(1).joinToString(" / ") { it.title ?: "" }
            }
            return null
        }

    val shareLinkMainDomain: String
        get() = url.extractMainDomain()
}
