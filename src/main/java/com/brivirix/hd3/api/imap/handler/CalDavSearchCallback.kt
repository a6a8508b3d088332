package com.brivirix.hd3.api.imap.handler

import com.rework.foundation.model.calcarddav.DavFetchItem

/**
 * Receives a single fetched CalDAV item per call, which may be null.
 */
interface CalDavSearchCallback {
    fun onResult(result: DavFetchItem?)
}
