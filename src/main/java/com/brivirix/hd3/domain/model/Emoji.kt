/*
 * Holds one emoji's character, code point, group, subgroup and Unicode name as a serializable
 * record.
 */
package com.brivirix.hd3.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Emoji(
    val character: String,
    val codePoint: String,
    val group: String,
    val subgroup: String,
    val unicodeName: String,
    val isFavorite: Boolean = false,
)
