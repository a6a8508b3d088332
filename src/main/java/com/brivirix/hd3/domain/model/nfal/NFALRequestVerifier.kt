package com.brivirix.hd3.domain.model.nfal

/**
 * The proof of a verified one-time password (NFALManager.verifyOTP) that a following request,
 * such as changing workspace, hands back to the server.
 */
data class NFALRequestVerifier(
    val token: String
)
