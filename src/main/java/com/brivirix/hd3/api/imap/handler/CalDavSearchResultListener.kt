/*
 * Callback that receives one ICalEasEvent, possibly null, as a search result.
 */
package com.brivirix.hd3.api.imap.handler

import com.brivirix.hd3.domain.model.dav.ICalEasEvent

interface CalDavSearchResultListener {
    fun onResult(result: ICalEasEvent?)
}
