/*
 * Describes one app entry by type plus optional name, url, icon and a mutable order. Its string id
 * and 64-bit uniqueId are both built from the type ordinal and name. createForUserPinned turns a
 * JSON array of keys into items, in array order. Each key is matched first against launcher
 * shortcut titles, then against built-in app names, and keys matching neither are dropped.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.status.restriction.AppLauncherAppShortcut
import com.brivirix.hd3.utils.IdUtils
import com.rework.foundation.platform.IgnoredOnParcel
import com.rework.foundation.platform.Parcelable
import org.json.JSONArray

data class AppItem(
    val appType: AppType,
    val name: String? = null,
    val url: String? = null,
    val iconUrl: String? = null,
    var order: Int = 0
) : Parcelable {

    val id: String
        get() {
            return "${appType.ordinal}_${name ?: ""}"
        }

    @IgnoredOnParcel
    val uniqueId: Long

    init {
        // Computed once at construction; a null name hashes like an empty one, so ordinal 3 with
        // no name hashes "3_".
        uniqueId = IdUtils.hashString64Bit("${appType.ordinal}_${name ?: ""}")
    }

    /**
     * Hashes url instead of name, so findByLegacyId can map ids stored under the older scheme.
     */
    @Deprecated("Migration 을 위해서 남겨둠.")
    val legacyUniqueId: Long
        get() = IdUtils.hashString64Bit("${appType.ordinal}_${url ?: ""}")

    companion object {
        fun createForUserPinned(
            json: String?,
            launcherShortcut: List<AppLauncherAppShortcut>?,
            supportSoriFeature: Boolean
        ): List<AppItem> {
            if (json.isNullOrEmpty()) return emptyList()

            val items = mutableListOf<AppItem>()
            val properties = JSONArray(json)

            // Only types with a non-empty appName, other than WebApp and Customize, can match a
            // key.
            val builtinApps = AppType.entries.filter {
                it != AppType.WebApp &&
                    it != AppType.Customize &&
                    !it.appName.isNullOrEmpty()
            }

            for (i in 0 until properties.length()) {
                val keyId = properties.optString(i)

                // A shortcut title match wins over a built-in app with the same name.
                val pinnedApp = launcherShortcut
                    ?.firstOrNull { it.title == keyId }
                    ?.toAppItem(supportSoriFeature)
                    ?: builtinApps
                        .find { it.appName == keyId }
                        ?.let { AppItem(it) }

                if (pinnedApp != null) {
                    items.add(pinnedApp)
                }
            }

            return items
        }
    }
}
