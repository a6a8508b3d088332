package com.brivirix.hd3.domain.oauth

/**
 * The tokens an OAuth authority hands out: the access token, the refresh token when one is given,
 * and when the access token expires (ms since the epoch).
 */
data class AuthenticationResult(
    val accessToken: String,
    val refreshToken: String?,
    val expiresOn: Long
)
