package com.brivirix.hd3.domain.utils

/** One mailbox of an address header: `Display Name <user@host>` or a bare `user@host`. */
class EmailAddress(val name: String?, val address: String) {

    companion object {
        /**
         * Splits a full address into display name (unquoted; null when there is none) and address.
         * Text without angle brackets is taken as the address alone.
         */
        @JvmStatic
        fun getEmailAddress(fullAddress: String?): EmailAddress {
            val text = fullAddress?.trim().orEmpty()
            val open = text.lastIndexOf('<')
            val close = text.lastIndexOf('>')
            if (open < 0 || close < open) return EmailAddress(null, text)
            val name = text.substring(0, open).trim().removeSurrounding("\"").replace("\\\"", "\"").trim()
            return EmailAddress(name.ifEmpty { null }, text.substring(open + 1, close).trim())
        }
    }
}
