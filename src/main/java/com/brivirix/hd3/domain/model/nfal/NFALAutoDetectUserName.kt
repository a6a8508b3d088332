/*
 * Parses which login identifier a host expects, defaulting to Email when unrecognised.
 */
package com.brivirix.hd3.domain.model.nfal

enum class NFALAutoDetectUserName(val value: String) {
    Email("EMAIL"),
    UserName("USERNAME"),
    ;

    companion object {
        fun of(value: String?) = values().firstOrNull { it.value == value } ?: Email
    }
}
