/*
 * Parses a JSON string into migration server settings, returning null for null input or for JSON
 * that fails to parse.
 */
package com.brivirix.hd3.domain.model.appconfig

import com.brivirix.hd3.domain.status.restriction.AppTransportSecurity
import org.json.JSONObject

data class AppMigrationConfiguration(
    val serverAddress: String,
    val port: Int,
    val protocol: String?,
    val transportSecurity: AppTransportSecurity,
) {
    companion object {
        @JvmStatic
        fun ofOrNull(value: String?): AppMigrationConfiguration? {
            value ?: return null
            return try {
                // Missing keys do not fail here: optString yields an empty string and optInt
                // yields 0, so an empty address, port 0 or transport code 0 can reach callers.
                val config = JSONObject(value)
                AppMigrationConfiguration(
                    serverAddress = config.optString("ServerAddress"),
                    port = config.optInt("ServerPort"),
                    protocol = config.optString("Protocol"),
                    transportSecurity = AppTransportSecurity.of(config.optInt("TransportSecurity")),
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
