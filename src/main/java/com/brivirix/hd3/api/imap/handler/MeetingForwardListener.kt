/*
 * Callback where onComplete receives iCalData as a String, and onFail takes no arguments.
 */
package com.brivirix.hd3.api.imap.handler

interface MeetingForwardListener {
    fun onComplete(iCalData: String)
    fun onFail()
}
