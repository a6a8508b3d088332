/*
 * Wraps a server-side signature id string in its own type.
 */
package com.brivirix.hd3.domain.model.signature

data class SignatureServerId(
    val id: String
)
