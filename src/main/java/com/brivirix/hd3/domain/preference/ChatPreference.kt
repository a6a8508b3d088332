/*
 * Keeps three chat settings in a versioned preference store named "Chat": favorite-folder use,
 * thread maximize, and the last selected folder. Instances come only from create, which runs
 * upgradeIfNeed first; each property reads with a default and writes through put.
 */
package com.brivirix.hd3.domain.preference

import android.content.Context

import com.brivirix.hd3.domain.preference.settings.preferenceKey

class ChatPreference private constructor(
    context: Context
) : VersionedPrefs(context, "Chat") {

    /**
     * No migration runs for any version change, so stored values are left unchanged.
     */
    override fun performUpgrade(oldVersion: Int, currentVersionNumber: Int) {
    }

    var useFavoriteFolder: Boolean
        get() = preference[USE_FAVORITE, true]
        set(value) {
            preference.put(USE_FAVORITE, value)
        }

    var threadMaximizeEnabled: Boolean
        get() = preference[THREAD_MAXIMIZE_ENABLED, false]
        set(value) {
            preference.put(THREAD_MAXIMIZE_ENABLED, value)
        }

    var lastSelectedFolder: Int
        get() = preference[LAST_SELECTED_FOLDER, 0]
        set(value) {
            preference.put(LAST_SELECTED_FOLDER, value)
        }

    companion object {
        private val USE_FAVORITE = preferenceKey<Boolean>("useFavoriteFolder")
        private val THREAD_MAXIMIZE_ENABLED = preferenceKey<Boolean>("threadMaximizeEnabled")

        private val LAST_SELECTED_FOLDER = preferenceKey<Int>("lastSelectedFolder")

        fun create(context: Context): ChatPreference {
            val prefs = ChatPreference(context)
            // The upgrade check runs before the instance is returned, so no caller reads settings
            // ahead of it.
            prefs.upgradeIfNeed()
            return prefs
        }
    }
}
