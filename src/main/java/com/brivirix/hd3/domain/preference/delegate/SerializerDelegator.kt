/*
 * Exposes one value of type T as a delegated property, stored as JSON text under a single string
 * preference key. Writes encode the value, keep the text in memory and put it into the store.
 * Reads decode the cached text, or the stored text when nothing is cached. The two clear methods
 * drop the cache, and the Delete style also removes the key.
 */
package com.brivirix.hd3.domain.preference.delegate

import androidx.datastore.preferences.core.Preferences
import com.brivirix.hd3.domain.preference.settings.SettingsDataStore
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlin.reflect.KProperty

class SerializerDelegator<T : Any>(
    private val preference: SettingsDataStore,
    private val keyName: Preferences.Key<String>,
    private val serializer: KSerializer<T>,
    private val clearStyle: PreferenceClearStyle = PreferenceClearStyle.Delete,
    private val defaultValue: T,
) : ManagedCacheDelegator {
    /**
     * Holds only text written by setValue, never text read from the store; null means the next
     * read goes to the store.
     */
    private var cache: String? = null

    operator fun getValue(
        thisRef: Any?,
        property: KProperty<*>
    ): T {
        val cacheString: String = cache ?: preference.get(keyName, "")
        // An empty text, whether stored or cached, returns defaultValue instead of being decoded.
        if (cacheString.isEmpty()) return defaultValue

        // Decoding runs on every read, even on a cache hit, so each read returns a newly decoded
        // object.
        return Json.decodeFromString(serializer, cacheString)
    }

    operator fun setValue(
        thisRef: Any?,
        property: KProperty<*>,
        newValue: T
    ) {
        val text = Json.encodeToString(serializer, newValue)
        cache = text
        preference.put(keyName, text)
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
            // Keeps both the cached text and the stored value.
            PreferenceClearStyle.DoNotDelete -> Unit
        }
    }
}
