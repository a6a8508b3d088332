/*
 * Holds serializable settings data: Config bundles user, workspace, token, format and language
 * fields with a nested list of Account entries, and toJson encodes the whole tree as one JSON
 * string.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.extension.jsonWithOption
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

sealed interface AiAgentData {

    @Serializable
    data class Config(
        @SerialName("login_user") val loginUser: String,
        @SerialName("workspace_id") val workspaceId: Long,
        @SerialName("access_token") val accessToken: String,
        val environment: String,
        @SerialName("accounts") val accounts: List<Account>,
        @SerialName("date_format") val dateFormat: String,
        @SerialName("time_format") val timeFormat: String,
        @SerialName("user_directory_provider") val userDirectoryProvider: String,
        val language: String,
    ) : AiAgentData {
        fun toJson(): String {
            // The shared jsonWithOption instance decides the output format; SerialName fields use
            // their snake_case keys, while environment and language keep their property names.
            return jsonWithOption.encodeToString(serializer(), this)
        }
    }

    /**
     * Being serializable lets Config encode its accounts list as nested objects with name and
     * email.
     */
    @Serializable
    data class Account(
        val name: String,
        val email: String,
    ) : AiAgentData
}
