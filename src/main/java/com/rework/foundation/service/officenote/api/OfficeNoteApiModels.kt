/*
 * Response shapes of the notes API, kept as the API sends them. In both documents and bookmarks,
 * paths lists the steps from the space down to the document, and it may be null.
 */
package com.rework.foundation.service.officenote.api

/** One step of the path from a space down to a document. */
data class DocumentPath(val title: String?, val uuid: String)

/** A document as the notes API returns it; the field names are the API's. */
data class DocumentResponse(
    val uuid: String,
    val title: String?,
    val cursor: String,
    val url: String,
    val dt_create: String,
    val private: String,
    val paths: List<DocumentPath>?,
)

/**
 * Two separate flags: whether the document is shared with people, and whether it is shared on the
 * web.
 */
data class ShareInfo(val isShared: Boolean, val isWebShared: Boolean)

/** A bookmarked document as the notes API returns it. */
data class OfficeNoteBookmark(
    val uuid: String,
    val title: String?,
    val cursor: String,
    val url: String,
    val dt_create: String,
    val paths: List<DocumentPath>?,
    val share_info: ShareInfo,
)
