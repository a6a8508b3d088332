/*
 * Reads the email and roomId query parameters from an optional Uri; a null Uri leaves both values
 * null.
 */
package com.brivirix.hd3.domain.model

import android.net.Uri

class ExternalSori2Work(val uri: Uri?) {
    var accountEmail: String?
    var internalMessageId: String?

    init {
        val uri2 = uri ?: Uri.EMPTY
        accountEmail = uri2.getQueryParameter("email")
        internalMessageId = uri2.getQueryParameter("roomId")
    }

    /**
     * True when at least one of the two parameters is non-empty.
     */
    fun isValid(): Boolean = !accountEmail.isNullOrEmpty() || !internalMessageId.isNullOrEmpty()
}
