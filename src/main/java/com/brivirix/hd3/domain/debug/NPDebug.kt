/*
 * These only build exceptions. Callers write throw NPDebug.shouldNotBeHere(), so the throw stays
 * visible at the call site.
 */
package com.brivirix.hd3.domain.debug

/** Errors for code paths that must never be reached; callers throw what these return. */
object NPDebug {

    @JvmStatic
    fun shouldNotBeHere(): IllegalStateException = IllegalStateException("should not be here")

    @JvmStatic
    fun shouldNotBeHere(message: String): IllegalStateException = IllegalStateException("should not be here: $message")

    @JvmStatic
    fun notImplmented(): UnsupportedOperationException = UnsupportedOperationException("not implemented")
}
