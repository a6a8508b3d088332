/*
 * Maps integer codes to WebDAV transport security, where -1 means none and 0 means SSL/TLS.
 */
package com.brivirix.hd3.domain.status.restriction

enum class WebDavTransportSecurity(val value: Int) {

    None(-1),
    //Default
    SSL_TLS(0);

    companion object {
        fun of(transportSecurity: Int): WebDavTransportSecurity {
            // Unknown codes fall back to SSL_TLS, so only -1 selects None.
            return values().firstOrNull {
                it.value == transportSecurity
            } ?: SSL_TLS
        }
    }
}
