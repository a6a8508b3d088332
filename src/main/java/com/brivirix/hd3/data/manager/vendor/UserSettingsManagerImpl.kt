/*
 * Reads and writes one user's settings on the AI service, keyed by email, which is URL-encoded
 * into the path. On update, a 400 is reported as an unsuccessful result, while any other refusal
 * propagates.
 */
package com.brivirix.hd3.data.manager.vendor

import android.net.Uri
import com.rework.foundation.model.usersettings.UserSettings
import com.rework.foundation.model.usersettings.UserSettingsUpdateRequest
import com.rework.foundation.model.usersettings.UserSettingsUpdateResult
import com.rework.foundation.service.usersettings.manager.UserSettingsManager
import org.json.JSONObject

/** The AI service's user settings (the models an answer uses), signed in as the workspace user. */
internal class UserSettingsManagerImpl(private val api: VendorApi) : UserSettingsManager {

    override suspend fun getUserSettings(email: String): UserSettings = api.getObject("settings/" + Uri.encode(email)).let {
        // numDocs is read only when it is present and not null, so a missing value stays null
        // instead of throwing.
        UserSettings(it.stringOrNull("llmModel"), it.stringOrNull("generateQueryLlmModel"), if (it.isNull("numDocs")) null else it.getInt("numDocs"))
    }

    override suspend fun updateUserSettings(email: String, request: UserSettingsUpdateRequest): UserSettingsUpdateResult = try {
        // With org.json, putting a null value removes the key, so null request fields are left out
        // of the body.
        api.put("settings/" + Uri.encode(email), JSONObject().put("llmModel", request.llmModel).put("numDocs", request.numDocs)
            .put("generateQueryLlmModel", request.generateQueryLlmModel))
        UserSettingsUpdateResult(true)
    } catch (e: VendorResponseException) {
        if (e.status != 400) throw e
        UserSettingsUpdateResult(false)
    }
}
