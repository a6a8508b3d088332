/*
 * Carries a user's AI answer settings both ways: a partial update request, the settings as stored,
 * and whether an update was accepted.
 */
package com.rework.foundation.model.usersettings

/** The AI answer settings a user changes; a null field is left as it is. */
data class UserSettingsUpdateRequest(
    val llmModel: String?,
    val numDocs: Int?,
    val generateQueryLlmModel: String?,
)

/** A user's AI answer settings as the service keeps them. */
data class UserSettings(
    val llmModel: String?,
    val generateQueryLlmModel: String?,
    val numDocs: Int?,
)

data class UserSettingsUpdateResult(val isValid: Boolean)
