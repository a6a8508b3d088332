/*
 * Serializable sync checkpoint holding the next UID as text and a status, converted to and from
 * JSON through jsonWithOption.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.extension.jsonWithOption

import kotlinx.serialization.Serializable

@Serializable
data class InitSyncData(
    val uidNext: String?,
    val status: InitSyncStatus
) {
    fun toJson(): String {
        return jsonWithOption.encodeToString(serializer(), this)
    }

    companion object {
        fun create(status: InitSyncStatus): InitSyncData {
            return InitSyncData(status = status, uidNext = null)
        }

        val default = InitSyncData(status = InitSyncStatus.Unknown, uidNext = null)

        fun create(json: String?): InitSyncData {
            // Null or blank input returns the shared default with Unknown status.
            if (json.isNullOrBlank()) {
                return default
            }
            // Non-blank text goes straight to the decoder, with no catch here.
            return jsonWithOption.decodeFromString(serializer(), json)
        }
    }
}
