/*
 * Keeps an account's CalDAV or CardDAV endpoint as JSON and reads it back; toJson and create make
 * the round trip.
 */
package com.rework.foundation.model.calcarddav

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

enum class DAVServiceType {
    CalDAV,
    CardDAV
}

/** A CalDAV or CardDAV service of an account, kept as JSON in the account row. */
@Serializable
data class DavService(val type: DAVServiceType, val url: String) {
    /**
     * The type is written as the enum constant's name, so renaming a constant leaves stored rows
     * unreadable.
     */
    fun toJson(): String = json.encodeToString(serializer(), this)

    companion object {
        // Unknown keys are skipped, so rows that hold extra fields still decode.
        private val json = Json { ignoreUnknownKeys = true }

        /** Null, blank or unreadable JSON gives null. */
        fun create(value: String?): DavService? {
            if (value.isNullOrBlank()) return null
            return runCatching { json.decodeFromString(serializer(), value) }.getOrNull()
        }
    }
}

/** What a server check found: the CalDAV and CardDAV services it answered for. */
data class DavValidateResult(val calDav: DavService?, val cardDav: DavService?)
