/*
 * Holds the OAuth settings for one provider: endpoints, client credentials, scope, redirect URI
 * and state, all mutable and null by default.
 */
package com.brivirix.hd3.domain.model

data class OAuthProvider(
    var id: String? = null,
    var label: String? = null,
    var authEndpoint: String? = null,
    var tokenEndpoint: String? = null,
    var refreshEndpoint: String? = null,
    var responseType: String? = null,
    var redirectUri: String? = null,
    var scope: String? = null,
    var clientId: String? = null,
    var clientSecret: String? = null,
    var state: String? = null
)
