/*
 * Tags TokenData variants: OAuth for OAuth, MSGraph for Graph.
 */
package com.brivirix.hd3.domain.oauth

enum class TokenType {
    OAuth,
    MSGraph
}
