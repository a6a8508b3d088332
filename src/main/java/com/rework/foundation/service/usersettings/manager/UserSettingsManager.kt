/*
 * Reads and writes one user's settings, keyed by email. An update sends a
 * UserSettingsUpdateRequest and gets back a UserSettingsUpdateResult.
 */
package com.rework.foundation.service.usersettings.manager

import com.rework.foundation.model.usersettings.UserSettings
import com.rework.foundation.model.usersettings.UserSettingsUpdateRequest
import com.rework.foundation.model.usersettings.UserSettingsUpdateResult

/** Client of the user settings service. */
interface UserSettingsManager {
    suspend fun getUserSettings(email: String): UserSettings

    suspend fun updateUserSettings(email: String, request: UserSettingsUpdateRequest): UserSettingsUpdateResult
}
