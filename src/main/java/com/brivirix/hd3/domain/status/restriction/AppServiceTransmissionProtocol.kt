/*
 * Maps an integer code to an IMAP protocol and its default port; null or unknown codes fall back
 * to SSL_TLS, so of(5) gives 993.
 */
package com.brivirix.hd3.domain.status.restriction

enum class AppServiceTransmissionProtocol(val value: Int, val defaultPort: Int) {
    SSL_TLS(0, 993),
    STARTTLS(1, 143);

    companion object {
        @JvmStatic
        fun of(value: Int?): AppServiceTransmissionProtocol {
            if (value == null) {
                return SSL_TLS
            }

            return values().firstOrNull { it.value == value } ?: SSL_TLS
        }
    }
}
