/*
 * Server-side identity of one CalDAV event: folder, server id, ETag, optional schedule tag, URL.
 */
package com.brivirix.hd3.api.imap.handler

import com.rework.foundation.model.calcarddav.DavFolder

data class CalDavMetadata(
    val davFolder: DavFolder,
    val serverId: String,
    val eTag: String,
    val scheduleTag: String?,
    val eventUrl: String,
)
