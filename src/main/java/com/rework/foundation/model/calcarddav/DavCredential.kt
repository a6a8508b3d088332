/*
 * Two ways to log in to a DAV server, both exposing the user name: a password with an optional
 * client certificate alias, or an OAuth access token with a callback that supplies a fresh one.
 */
package com.rework.foundation.model.calcarddav

/** How requests to a CalDAV/CardDAV server log in. */
sealed interface DavCredential {
    val userName: String
}

data class DavBasicCredential(
    override val userName: String,
    val password: String,
    val clientCertAlias: String?,
    val shouldTrustAllServerCerts: Boolean,
) : DavCredential

enum class DavOAuthType {
    XOAuth2
}

/** Logs in with [accessToken]; [onRefreshToken] fetches a new one when the server refuses it. */
data class DavOAuthCredential(
    override val userName: String,
    val oAuthType: DavOAuthType,
    val accessToken: String,
    val onRefreshToken: () -> String?,
) : DavCredential
