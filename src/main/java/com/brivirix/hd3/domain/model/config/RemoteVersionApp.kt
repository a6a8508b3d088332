/*
 * Holds mandatory and optional app versions read from a remote JSON string and decides which
 * update prompt, if any, applies. createFromJson builds an instance and falls back to an all-null
 * one on blank or unparsable input. checkVersion then compares the running app version against it
 * to produce a RemoteVersion.
 */
package com.brivirix.hd3.domain.model.config

import org.json.JSONObject

data class RemoteVersionApp(
    val mandatory: AppVersion?,
    val optional: AppVersion?,
    val url: String?,
    val description: String?
) {
    /**
     * Mandatory is checked first, so when both versions are higher than the app the result is
     * MandatoryUpdate and ignoreUpgradeVersion has no effect. Any exception, including one from
     * parsing appVersionStr, yields None.
     */
    fun checkVersion(
        appVersionStr: String,
        ignoreUpgradeVersion: String?
    ): RemoteVersion {
        try {
            val appVersion = AppVersion(appVersionStr)
            if (mandatory != null && mandatory.isHigherThan(appVersion)) {
                return RemoteVersion(
                    checkVersion = CheckVersion.MandatoryUpdate,
                    requiredVersion = mandatory.toString(),
                    url = url,
                    description = description
                )
            }
            if (optional != null && optional.isHigherThan(appVersion)) {
                // Only this exact optional version is skipped: once the remote optional version
                // string changes, the user is prompted again.
                if (ignoreUpgradeVersion == optional.toString()) {
                    return RemoteVersion(CheckVersion.None)
                }
                return RemoteVersion(
                    checkVersion = CheckVersion.OptionalUpdate,
                    requiredVersion = optional.toString(),
                    url = url,
                    description = description
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return RemoteVersion(CheckVersion.None)
    }

    companion object {
        fun createFromJson(versions: String?): RemoteVersionApp {
            if (versions == null || versions.isBlank()) {
                return RemoteVersionApp(null, null, null, null)
            }
            try {
                val json = JSONObject(versions)
                // optString gives an empty string for missing keys, so absent versions become null
                // below, while url and description are kept as the returned strings.
                val mandatory = json.optString("mandatory")
                val optional = json.optString("optional")
                val url = json.optString("url")
                val description = json.optString("description")
                val forceVersion = if (!mandatory.isNullOrBlank())
                    AppVersion(mandatory) else null
                val selectVersion = if (!optional.isNullOrBlank())
                    AppVersion(optional) else null
                return RemoteVersionApp(forceVersion, selectVersion, url, description)
            } catch (e: Exception) {
                e.printStackTrace()
                return RemoteVersionApp(null, null, null, null)
            }
        }
    }
}
