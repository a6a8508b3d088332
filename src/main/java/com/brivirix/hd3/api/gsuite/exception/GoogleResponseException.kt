/*
 * Exception carrying an optional cause, a message and a settable status code.
 */
package com.brivirix.hd3.api.gsuite.exception

/**
 * JvmOverloads gives Java callers shorter constructors.
 */
class GoogleResponseException @JvmOverloads constructor(val e: Throwable? = null, message: String? = null, var statusCode: Int? = null): Exception(message, e) {
    companion object {
        const val serialVersionUID = -1L
    }
}
