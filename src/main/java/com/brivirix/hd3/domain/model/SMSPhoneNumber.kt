/*
 * Formats a display name and address as, for example, "Home" [MOBILE:555], under a fixed English
 * locale.
 */
package com.brivirix.hd3.domain.model

import java.util.Locale

data class SMSPhoneNumber(
    val displayName: String,
    val address: String
) {
    fun toBuild(): String {
        return String.format(
            Locale.ENGLISH,
            "\"%s\" [MOBILE:%s]",
            displayName,
            address)
    }
}
