/*
 * Builds the scope list for a token request from three inputs: an existing access token's scp
 * claim, the requested scopes, and optional essential scopes appended last.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.adal.NxJWTDecoder
import com.brivirix.hd3.domain.platform.cypher.SecureString

class GraphScopes(accessToken: SecureString?, requestScopes: List<String>, essentialScopes: List<String>?) {
    val scopes: List<String>

    init {
        // With no token or an empty one, every requested scope is kept unchanged.
        scopes = if (accessToken == null || accessToken.length == 0) {
            requestScopes
        } else {
            val jwtDecoder = NxJWTDecoder(
                    accessToken.toInsecureString()
            ).decode()
            val curScopeStr = jwtDecoder["scp"]

            val newScopes = ArrayList<String>()
            val addedScopes = if (curScopeStr.isNullOrEmpty()) {
                requestScopes
            } else {
                val currentScopes = curScopeStr.split(" ")
                // Substring test: a granted Mail.Read keeps requested x/Mail.Read and
                // x/Mail.ReadWrite but drops x/Calendars.Read.
                val matchedScopes = requestScopes.filter { currentScopes.any { scope -> it.contains(scope) } }
                // If nothing matches, fall back to all requested scopes rather than an empty list.
                if (matchedScopes.isEmpty()) {
                    requestScopes
                } else {
                    matchedScopes
                }
            }

            newScopes.addAll(addedScopes)
            // Essential scopes are appended without removing duplicates.
            essentialScopes?.let {
                newScopes.addAll(it)
            }
            newScopes
        }
    }
}
