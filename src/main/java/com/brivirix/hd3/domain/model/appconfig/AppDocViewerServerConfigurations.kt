/*
 * Builds a document viewer server configuration from a JSON string through the companion factory,
 * which returns null when the input is null or cannot be parsed; callers then check isValid before
 * relying on the gateway URL.
 */
package com.brivirix.hd3.domain.model.appconfig

import org.json.JSONObject

/**
 * Document viewer server configuration.
 */
data class AppDocViewerServerConfigurations(
    /**
     * Gateway server URL
     */
    val gatewayServerUrl: String? = null,
    /**
     * Web viewer server URL
     */
    val viewerServerUrl: String? = null,
    /**
     * File extensions the server makes available.
     */
    val availableFileExtensions: List<String>? = null,
) {

    /**
     * Only the gateway URL decides validity; because the parser reads it with optString, a missing
     * key gives an empty string and so an invalid configuration.
     */
    val isValid: Boolean get() = !gatewayServerUrl.isNullOrEmpty()

    companion object {
        @JvmStatic
        fun from(json: String?): AppDocViewerServerConfigurations? {
            json ?: return null
            return try {
                val jsonObject = JSONObject(json)
                val gatewayServerUrl = jsonObject.optString("GatewayServerUrl")
                val viewerServerUrl = jsonObject.optString("ViewerServerUrl")
                val jsonArray = jsonObject.optJSONArray("AvailableFileExtensions")
                val availableFileExtensions = mutableListOf<String>()

                // A missing extensions array leaves an empty list rather than null.
                if (jsonArray != null) {
                    val len = jsonArray.length()
                    for (i in 0 until len) {
                        val ext: String? = jsonArray.optString(i)
                        if (ext != null) {
                            availableFileExtensions.add(ext)
                        }
                    }
                }

                AppDocViewerServerConfigurations(
                    gatewayServerUrl = gatewayServerUrl,
                    viewerServerUrl = viewerServerUrl,
                    availableFileExtensions = availableFileExtensions
                )
            } catch (e: Exception) {
                // Malformed JSON ends here, so callers get the same null as for null input.
                e.printStackTrace()
                null
            }
        }
    }
}
