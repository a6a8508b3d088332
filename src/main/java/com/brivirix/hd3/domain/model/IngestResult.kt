/*
 * A serializable ingest result holding a status flag and a list of retry statuses, which it can
 * turn into JSON text.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.extension.jsonWithOption

import kotlinx.serialization.Serializable
import kotlinx.serialization.StringFormat
import kotlinx.serialization.encodeToString

@Serializable
data class IngestResult(
    val status: Boolean,
    val result: List<IngestRetryStatus>,
) {
    fun toJson(): String {
        // Encodes with the jsonWithOption format settings.
        val serializer: StringFormat = jsonWithOption
        return serializer.encodeToString(this)
    }
}
