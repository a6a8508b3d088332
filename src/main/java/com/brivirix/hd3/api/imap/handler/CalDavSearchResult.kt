/*
 * Holds one event found by a CalDAV keyword search, with its folder, version tags and raw payload.
 */
package com.brivirix.hd3.api.imap.handler

import com.rework.foundation.model.calcarddav.DavFolder

data class CalDavSearchResult(
    val davFolder: DavFolder,
    val serverId: String,
    val eTag: String,
    val scheduleTag: String?,
    val data: String
)
