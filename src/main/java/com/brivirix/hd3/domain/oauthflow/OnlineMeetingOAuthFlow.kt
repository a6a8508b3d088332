/*
 * Contract for launching an OAuth prompt, optionally with a known email.
 */
package com.brivirix.hd3.domain.oauthflow

interface OnlineMeetingOAuthFlow {
    fun showOAuth(email: String?)
}
