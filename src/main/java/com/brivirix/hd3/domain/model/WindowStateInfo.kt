/*
 * Holds a window's id, placement and optional position and size, and converts it to and from JSON
 * text using the shared jsonWithOption settings.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.extension.jsonWithOption
import kotlinx.serialization.Serializable

@Serializable
data class WindowStateInfo(
    val id: String,
    var placement: Int,
    val x: Float?,
    val y: Float?,
    val width: Float?,
    val height: Float?
) {
    companion object {
        fun fromJson(json: String): WindowStateInfo {
            // Malformed JSON makes decoding throw instead of returning a default.
            return jsonWithOption.decodeFromString(serializer(), json)
        }
    }

    fun toJson(): String {
        return jsonWithOption.encodeToString(serializer(), this)
    }
}
