/*
 * Runtime exception pairing a numeric code with an optional message and headers.
 */
package com.brivirix.hd3.domain.model.kolon

/**
 * The exception text is built once at construction, so reassigning errorMessage later leaves it
 * unchanged.
 */
class KolonException(val code: Int, var errorMessage: String? = null, val headers: String? = null) : RuntimeException("$code - $errorMessage ($headers)") {

    companion object {
        const val NETWORK_ERROR = -100
        const val GENERAL_ERROR = -200
        const val INVALID_ERROR = -300

        const val INVALID_AUTH_ERROR = -400
        const val LOGIN_ERROR = -500
        const val LOGIN_FAILED = -600
    }
}
