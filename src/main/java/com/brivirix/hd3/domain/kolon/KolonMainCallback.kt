/*
 * Callback contract that reports a post-login failure with its exception and message.
 */
package com.brivirix.hd3.domain.kolon

interface KolonMainCallback {
    fun onPostLoginError(error: Exception, message: String)
}
