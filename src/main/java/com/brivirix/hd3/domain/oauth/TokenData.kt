/*
 * Token kinds; Graph adds requested scopes, and each variant fixes its TokenType.
 */
package com.brivirix.hd3.domain.oauth

sealed class TokenData(
    val type: TokenType
) {
    data object OAuth: TokenData(TokenType.OAuth)
    data class Graph(
        val scope: List<String>
    ) : TokenData(TokenType.MSGraph)
}
