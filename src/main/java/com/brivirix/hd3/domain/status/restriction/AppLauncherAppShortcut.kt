/*
 * Parses a JSON array of launcher shortcuts with Moshi and turns each entry into an AppItem. The
 * capitalized JSON keys map onto the properties. ofOrNull returns null for blank input or any
 * parse failure. toAppItem returns null when the type can't be resolved or when the entry is Sori
 * and that feature is off.
 */
package com.brivirix.hd3.domain.status.restriction

import com.brivirix.hd3.domain.model.AppItem
import com.brivirix.hd3.domain.model.AppType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

data class AppLauncherAppShortcut(
    @Json(name = "AppType") val appType: String?,
    @Json(name = "Title") val title: String,
    @Json(name = "URL") val url: String?,
    @Json(name = "Icon") val icon: String?
) {
    fun toAppItem(supportSoriFeature: Boolean): AppItem? {
        // When appType is absent, the title itself is looked up as a type name.
        val appName = appType ?: title
        // Only a null or blank appType passes WebApp as the default to AppType.of; a named appType
        // passes null.
        val defaultType = if (appType.isNullOrBlank()) AppType.WebApp else null
        val type = AppType.of(appName, defaultType) ?: return null
        if (type == AppType.Sori && !supportSoriFeature) {
            return null
        }
        return AppItem(type, title, url, icon)
    }

    companion object {
        @JvmStatic
        fun ofOrNull(value: String?): List<AppLauncherAppShortcut>? {
            if (value.isNullOrBlank()) {
                return null
            }

            try {
                // A new Moshi instance and adapter are built on every call.
                val moshi = Moshi.Builder()
                    .addLast(KotlinJsonAdapterFactory())
                    .build()

                val listMyData = Types.newParameterizedType(
                    MutableList::class.java,
                    AppLauncherAppShortcut::class.java
                )
                val adapter: JsonAdapter<List<AppLauncherAppShortcut>> = moshi.adapter(listMyData)

                return adapter.fromJson(value)
            } catch (ex: Exception) {
                // Malformed JSON is printed and falls through to return null.
                ex.printStackTrace()
            }

            return null
        }
    }
}
