/*
 * Backs a Kotlin delegated property with one DataStore preference key: reads return the in-memory
 * cache when set, else the stored value or the default, and writes update both cache and store.
 * Through ManagedCacheDelegator the owner can drop the cache or, with Delete style, also remove
 * the key.
 */
package com.brivirix.hd3.domain.preference.delegate

import androidx.datastore.preferences.core.Preferences
import com.brivirix.hd3.domain.preference.settings.SettingsDataStore
import kotlin.reflect.KProperty

class DefaultDelegator<T>(
    private val preference: SettingsDataStore,
    private val keyName: Preferences.Key<T>,
    private val clearStyle: PreferenceClearStyle = PreferenceClearStyle.Delete,
    private val defaultValue: T
) : ManagedCacheDelegator {
    /**
     * Filled only by setValue; while null, reads fall through to the store.
     */
    private var cache: T? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return cache ?: preference.get(keyName, defaultValue)
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, newValue: T) {
        cache = newValue
        this.preference.put(keyName, newValue)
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
