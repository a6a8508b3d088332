/*
 * Serializable wrapper for a list of Emoji, with a shared empty instance.
 */
package com.brivirix.hd3.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Emojis(
    val emojis: List<Emoji>,
) {
    companion object {
        val empty = Emojis(emptyList())
    }
}
