/*
 * Holds one server signature: its id, MIME content, title and default flag.
 */
package com.brivirix.hd3.domain.model.signature

data class SignatureContent(
    val id: SignatureServerId,
    val content: SignatureMimeData,
    val title: String,
    val default: Boolean
)
