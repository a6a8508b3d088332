/*
 * Reads a message's stored AI summary from its JSON column and turns any bad input into no
 * summary.
 */
package com.rework.foundation.model.ai

import kotlinx.serialization.Serializable

/** The AI summary of one message, kept as JSON in the message row. */
@Serializable
data class AiSummary(
    val messageId: String,
    val summary: String = "",
) {
    companion object {
        /** A null, blank or unreadable column gives no summary. */
        fun create(json: String?): AiSummary? {
            if (json.isNullOrBlank()) return null
            // An exception from a malformed column is caught and gives null; a missing summary key
            // decodes as an empty string.
            return runCatching { aiJson.decodeFromString(serializer(), json) }.getOrNull()
        }
    }
}
