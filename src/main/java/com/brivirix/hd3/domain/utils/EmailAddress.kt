/*
 * Wraps the first address that Address.parse finds in some text, with its name, or the whole
 * trimmed text when none is found.
 */
package com.brivirix.hd3.domain.utils

import com.brivirix.hd3.domain.entity.values.Address

/**
 * An address with its display name, as read from text in header form ("Name <a@b>").
 */
data class EmailAddress(
    val name: String?,
    val address: String
) {
    companion object {
        /**
         * The first address of the text with its name; text that holds no parsable address is
         * taken as a bare address.
         */
        @JvmStatic
        fun getEmailAddress(text: String?): EmailAddress {
            val first = Address.parse(text).firstOrNull()
            // In the fallback, orEmpty turns null text into an empty address with no name, not
            // null.
            return if (first != null) EmailAddress(first.name, first.address) else EmailAddress(null, text.orEmpty().trim())
        }
    }
}
