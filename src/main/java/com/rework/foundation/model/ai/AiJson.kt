/*
 * One JSON setup shared by the AI models; with explicitNulls off, null properties are not written.
 */
package com.rework.foundation.model.ai

import kotlinx.serialization.json.Json

/** Reads what the AI service and the message rows store: unknown keys are skipped. */
internal val aiJson = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
}
