/*
 * Extension factories on SettingsDataStore that build a property delegator for one key and hand it
 * to registerDelegator before returning it, so each delegate made here is registered with the
 * store it reads from. Plain values use DefaultDelegator, enums are kept by ordinal through
 * EnumDelegator, and other types go through a kotlinx serialization serializer into
 * SerializerDelegator.
 */
package com.brivirix.hd3.domain.preference.delegate

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.brivirix.hd3.domain.preference.settings.SettingsDataStore
import kotlin.reflect.KClass
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.serializer

/**
 * The default enum is turned into its ordinal, so for constants A, B, C a default of B is stored
 * and read as 1; reordering the enum changes what stored numbers mean.
 */
inline fun <reified T : Enum<T>> SettingsDataStore.preferencesEnum(
    keyName: Preferences.Key<Int>,
    defaultValue: T,
    clearStyle: PreferenceClearStyle = PreferenceClearStyle.Delete
) =
    EnumDelegator(this, T::class.java, keyName, clearStyle, defaultValue.ordinal)
        .also { registerDelegator(it) }


inline fun <T> SettingsDataStore.preference(
    keyName: Preferences.Key<T>,
    defaultValue: T,
    clearStyle: PreferenceClearStyle = PreferenceClearStyle.Delete
) =
    DefaultDelegator(this, keyName, clearStyle, defaultValue)
        .also { registerDelegator(it) }

@OptIn(ExperimentalStdlibApi::class, InternalSerializationApi::class, ExperimentalSerializationApi::class)
inline fun <reified T : Any> SettingsDataStore.preferenceSerial(
    keyName: String,
    defaultValue: T,
    clearStyle: PreferenceClearStyle = PreferenceClearStyle.Delete
): SerializerDelegator<T> {
    // Resolved from the reified class, so T needs a kotlinx serializer.
    val serializer = T::class.serializer()
    // Serialized values are always stored under a string key.
    val keyClass: KClass<*> = String::class
    // With keyClass fixed, this when yields stringPreferencesKey(keyName), which the cast then
    // types as a String key for SerializerDelegator.
    val key = when (keyClass) {
        String::class -> stringPreferencesKey(keyName)
        Int::class -> intPreferencesKey(keyName)
        Double::class -> doublePreferencesKey(keyName)
        Boolean::class -> booleanPreferencesKey(keyName)
        Float::class -> floatPreferencesKey(keyName)
        Long::class -> longPreferencesKey(keyName)
        Set::class -> stringSetPreferencesKey(keyName)
        else -> throw IllegalStateException("Invalid type for preference: $keyClass")
    } as Preferences.Key<String>

    return SerializerDelegator(this, key, serializer, clearStyle, defaultValue)
        .also { registerDelegator(it) }
}
