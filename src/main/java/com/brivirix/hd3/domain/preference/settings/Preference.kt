/*
 * Builds a typed DataStore preferences key from the reified type argument, so a caller writes
 * preferenceKey<Int>("count") instead of picking the key factory itself.
 */
package com.brivirix.hd3.domain.preference.settings

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey as booleanKey
import androidx.datastore.preferences.core.doublePreferencesKey as doubleKey
import androidx.datastore.preferences.core.floatPreferencesKey as floatKey
import androidx.datastore.preferences.core.intPreferencesKey as intKey
import androidx.datastore.preferences.core.longPreferencesKey as longKey
import androidx.datastore.preferences.core.stringPreferencesKey as stringKey
import androidx.datastore.preferences.core.stringSetPreferencesKey as stringSetKey

inline fun <reified T> preferenceKey(name: String): Preferences.Key<T> {
    // Only the class is compared, so a type outside this list, such as Char, fails at runtime
    // rather than at compile time.
    val key: Preferences.Key<*> = when (T::class) {
        String::class -> stringKey(name)
        Int::class -> intKey(name)
        Double::class -> doubleKey(name)
        Boolean::class -> booleanKey(name)
        Float::class -> floatKey(name)
        Long::class -> longKey(name)
        // Generic arguments are erased here, so every Set type, such as Set<Int>, gets a
        // string-set key.
        Set::class -> stringSetKey(name)
        else -> throw IllegalStateException("Invalid type for preference: ${T::class}")
    }

    // The when above has already paired T with its factory, so this cast only restores the generic
    // type.
    @Suppress("UNCHECKED_CAST")
    return key as Preferences.Key<T>
}
