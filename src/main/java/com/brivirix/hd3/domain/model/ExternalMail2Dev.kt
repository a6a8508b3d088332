package com.brivirix.hd3.domain.model

import android.net.Uri
import android.util.Base64

class ExternalMail2Dev(val uri: Uri?) {
    var ewsItemId: String? = null
    var internalMessageId: String? = null

    init {
        val queryString = uri ?: Uri.EMPTY
        val queries = queryString.encodedQuery?.split("&") ?: emptyList()
        for (query in queries) {
            // skip the key and the following '='
            if (query.startsWith("ewsItemId")) {
                // 10 is the length of "ewsItemId="; the value stays URL-encoded, and a later
                // duplicate key wins.
                ewsItemId = query.substring(10)
            }
            if (query.startsWith("mimeMessageId")) {
                // 14 is the length of "mimeMessageId=".
                internalMessageId = query.substring(14)
            }
        }

        // Decoding runs even when no id was found; percent escapes are undone first, and
        // malformed Base64 leaves no id.
        internalMessageId = try {
            String(Base64.decode(Uri.decode(internalMessageId.orEmpty()), 0))
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    fun isValid(): Boolean {
        if (!ewsItemId.isNullOrEmpty()) {
            return true
        }
        return !internalMessageId.isNullOrEmpty()
    }

    fun isInbox(): Boolean {
        val scheme = uri?:return false
        // Scheme compared ignoring case; a missing scheme gives false.
        return scheme.scheme.equals("mail2", true) || scheme.scheme.equals("mail2dev", true)
    }
}
