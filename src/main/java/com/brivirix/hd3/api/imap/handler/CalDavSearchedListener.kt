/*
 * Callback that reports whether a calendar search found any event.
 */
package com.brivirix.hd3.api.imap.handler

interface CalDavSearchedListener {
    // has result?
    fun onResult(hasEvent: Boolean)
}
