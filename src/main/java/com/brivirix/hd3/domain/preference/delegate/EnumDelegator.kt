/*
 * Persists an enum-typed delegated property as its Int ordinal under one DataStore key, keeping
 * the last written ordinal in memory so later reads skip the store. Clearing drops that cache and,
 * with Delete style, removes the key.
 */
package com.brivirix.hd3.domain.preference.delegate

import androidx.datastore.preferences.core.Preferences
import com.brivirix.hd3.domain.preference.settings.SettingsDataStore
import kotlin.reflect.KProperty

class EnumDelegator<R : Enum<R>>(
    private val preference: SettingsDataStore,
    private val enumClass: Class<R>,
    private val keyName: Preferences.Key<Int>,
    private val clearStyle: PreferenceClearStyle = PreferenceClearStyle.Delete,
    private val defaultValue: Int
) : ManagedCacheDelegator {
    private var cache: Int? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): R {
        val value = cache ?: preference.get(keyName, defaultValue)
        val enumConstants = enumClass.enumConstants
        // The ordinal indexes the constants in declaration order, so a stored 2 with A, B, C
        // yields C; a number outside that range throws.
        return enumConstants[value]
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, newValue: R) {
        cache = newValue.ordinal
        this.preference.put(keyName, newValue.ordinal)
    }

    override fun clearCache() {
        cache = null
    }

    override suspend fun clearByDeleteStyle() {
        when (clearStyle) {
            PreferenceClearStyle.Delete -> {
                clearCache()
                preference.removeAsync(keyName)
            }

            PreferenceClearStyle.DoNotDelete -> {
                // no op.
            }
        }
    }
}
