/*
 * Wraps a JSON message as an event name plus its data object.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.extension.jsonWithOption

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject

@Serializable
data class OfficeVaultRaw(val event: String, val data: JsonObject) {

    companion object {
        /**
         * raw json data.
         */
        fun create(json: String): OfficeVaultRaw {
            // Malformed text or a missing event or data field throws a SerializationException.
            return jsonWithOption.decodeFromString<OfficeVaultRaw>(json)
        }
    }
}
