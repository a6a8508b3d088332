package com.brivirix.hd3.domain.preference.settings

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.io.File
import kotlin.properties.ReadOnlyProperty

/**
 * Creates a property delegate for a single [DataStore] instance backed by a [Preferences] object.
 */
public fun preferencesDataStore(
    name: String,
    corruptionHandler: ReplaceFileCorruptionHandler<Preferences>? = null,
    produceMigrations: (Context) -> List<DataMigration<Preferences>> = {
        listOf()
    },
    scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
): ReadOnlyProperty<Context, DataStore<Preferences>> {
    // Each call makes a separate delegate with its own instance, so declare it once at top level
    // to keep one DataStore per file.
    return PreferenceDataStoreSingletonDelegate(
        name,
        corruptionHandler,
        produceMigrations,
        scope
    )
}

/**
 * Gets the data store file location associated with this context and the given name.
 *
 * @param name The name of the data store.
 * @return The File location for the data store.
 */
public fun Context.preferencesDataStoreFile(name: String): File {
    // The prefs directory is created on demand under filesDir.
    val dir = File(filesDir, "prefs")
    if (!dir.exists()) {
        dir.mkdirs()
    }

    // For name "settings" this gives filesDir/prefs/settings.preferences_pb.
    return File(dir, "$name.preferences_pb")
}
