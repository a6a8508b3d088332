/*
 * Maps an integer code to SMTP transport security with its default port and host-auth flag; null
 * or unknown codes such as 2 yield SSL_TLS, while None needs -1.
 */
package com.brivirix.hd3.domain.status.restriction

enum class AppTransportSecurity(val value: Int, val smtpDefaultPort: Int, val hostAuthFlag: Int) {
    None(-1, 587, 0),
    SSL_TLS(0, 465, 1),
    START_TLS(1, 587, 2);

    companion object {

        @JvmStatic
        fun of(value: Int?): AppTransportSecurity {
            if (value == null) {
                return SSL_TLS
            }

            return values().firstOrNull { it.value == value } ?: SSL_TLS
        }
    }
}
