/*
 * Holds editor settings in the "Editor" versioned preference store. Colour lists and toolbar items
 * are exposed as delegated properties, and instances come only from create, which runs the upgrade
 * check before handing one out.
 */
package com.brivirix.hd3.domain.preference

import android.content.Context

import com.brivirix.hd3.domain.preference.delegate.preference
import com.brivirix.hd3.domain.preference.settings.preferenceKey

class EditorPreference private constructor(
    context: Context
) : VersionedPrefs(context, "Editor") {

    companion object {
        /**
         * Builds the instance and calls upgradeIfNeed on it before returning it.
         */
        fun create(context: Context): EditorPreference {
            return EditorPreference(context).also {
                it.upgradeIfNeed()
            }
        }
    }

    /**
     * Checks the same key that toolbarItems uses, so this stays true until something has been
     * stored there.
     */
    val isDefaultToolbarItem: Boolean
        get() = !preference.contain(preferenceKey<String>("toolbar_items"))

    override fun performUpgrade(oldVersion: Int, currentVersionNumber: Int) {
    }

    /**
     * Defaults to an empty string when nothing has been stored.
     */
    var userTextColors: String by preference.preference(
        keyName = preferenceKey<String>("user_text_colors"),
        defaultValue = ""
    )

    var userBackgroundColors: String by preference.preference(
        keyName = preferenceKey<String>("user_bg_colors"),
        defaultValue = ""
    )

    var toolbarItems: String? by preference.preference(
        keyName = preferenceKey<String?>("toolbar_items"),
        defaultValue = null
    )
}
