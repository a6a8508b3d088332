package com.brivirix.hd3.domain.preference

import android.content.Context

import androidx.datastore.preferences.core.intPreferencesKey

import com.brivirix.hd3.domain.preference.settings.SettingsDataStore

abstract class VersionedPrefs(context: Context, prefsName: String) {
    /**
     * Declared before init, so the store exists when init reads the version.
     */
    protected val preference = SettingsDataStore.create(context, prefsName)


    private var oldVersion = -1

    companion object {
        val PREFS_VERSION_NUMBER = intPreferencesKey("prefs-version-number")
    }

    init {
        // 0 means no version was ever stored.
        oldVersion = preference.get(PREFS_VERSION_NUMBER,0)

        // The new version is stored at once, so the old one is kept only in memory for
        // upgradeIfNeed.
        if (oldVersion != currentVersionNumber) {
            preference.put(PREFS_VERSION_NUMBER, currentVersionNumber)
        }
    }

    suspend fun clear(){
        preference.clear()
    }

    suspend fun clearByDeleteStyle(){
        preference.clearByDeleteStyle()
    }

    /*
    * Runs performUpgrade once if the stored version differs from the current one.
    */
    fun upgradeIfNeed() {
        // Skips fresh stores (0) and upgrades already run (-1).
        if (oldVersion > 0 && currentVersionNumber != oldVersion) {
            try {
                performUpgrade(oldVersion, currentVersionNumber)
            } catch (ex: Exception) {
                // A failed upgrade is not retried, because the current version is already stored.
                ex.printStackTrace()
            }
        }
        // Later calls do nothing.
        oldVersion = -1
    }


    /**
     * Update a pref value from one version to another version. You shouldn't
     * assume what version an old pref value might be. The old version
     * represents the state of the previous application installed and the new
     * version represents the upgraded application update. Updates could
     * involve changing the underlying value type. In such cases use string
     * intermediaries to make the value type change.
     *
     * @param oldVersion                The version of the previous running app
     * @param currentVersionNumber      The version of the newly installed or upgrade app
     */
    protected abstract fun performUpgrade(oldVersion: Int, currentVersionNumber: Int)
}
