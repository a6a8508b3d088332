/*
 * Models a page as a BaseItem whose isSpace defaults to false. It adds the page type, author, an
 * optional parent and timestamps, and derives a day string from createdAt.
 */
package com.brivirix.hd3.domain.model.officenote

import com.rework.foundation.platform.Parcelable
import com.rework.foundation.service.officenote.model.OfficeNotePageType

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class PageItem(
    override val uid: String,
    override val name: String?,
    override val isSpace: Boolean = false,
    val type: OfficeNotePageType,
    val createdById: String,
    val createdByName: String,
    val parentId: String? = null,
    val createdAt: Long,
    val updatedAt: Long,
    val isLeaf: Boolean
) : BaseItem(
    uid,
    name,
    isSpace
), Parcelable {

    val date: String
        get() {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            // createdAt is read as seconds and multiplied into milliseconds, so 86400 becomes
            // 1970-01-02 in UTC; the formatter uses the default time zone.
            return dateFormat.format(Date(createdAt * 1000))
        }
}
