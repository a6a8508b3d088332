/*
 * Immutable holder for an OAuth sign-in result: optional tokens, account name and email, expiry
 * time and allowed scope.
 */
package com.brivirix.hd3.domain.model.nfal

class NFALOAuthData(
    val accessToken: String? = null,
    val refreshToken: String?,
    val name: String?,
    val email: String?,
    val expireTime: Long,
    val isGSuite: Boolean,
    val allowedScope: String?
)
