/*
 * Helpers that give -1L for a missing email and join file keys with commas.
 */
package com.brivirix.hd3.domain.model.chat

fun ChatEmailInThread?.rawId(): Long {
    if (this == null) return -1L
    return this.rawId
}

val List<ChatRemoteFile>.fileKey: String
    get() = this.joinToString(",") { it.key }
