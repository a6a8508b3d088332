/*
 * Parses autodetected socket security text, matching exactly and case-sensitively.
 */
package com.brivirix.hd3.domain.model.nfal

/**
 * <SocketType>SSL</SocketType>
 * <SocketType>STARTTLS</SocketType>
 */
enum class NFALAutoDetectSocketType(val value: String) {
    SSL(value = "SSL"),
    StartTls(value = "STARTTLS")
    ;

    companion object {
        /**
         * Null or unmatched text, such as lowercase ssl, yields SSL.
         */
        fun of(value: String?) = values().firstOrNull { it.value == value } ?: SSL
    }
}
