/*
 * Provides a DataStore as a property delegate on Context, creating at most one store per delegate
 * object. Creation is lazy and uses double-checked locking: an unlocked volatile read comes first,
 * then a recheck under the lock. Migrations and the file location are both taken from the
 * application context.
 */
package com.brivirix.hd3.domain.preference.settings

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import javax.annotation.concurrent.GuardedBy
import kotlinx.coroutines.CoroutineScope
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class PreferenceDataStoreSingletonDelegate(
    private val name: String,
    private val corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?,
    private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
    private val scope: CoroutineScope
) : ReadOnlyProperty<Context, DataStore<Preferences>> {
    private val lock = Any()

    @GuardedBy("lock")
    @Volatile
    private var INSTANCE: DataStore<Preferences>? = null

    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> {
        // Once the store exists, this volatile read returns it without taking the lock.
        return INSTANCE ?: synchronized(lock = lock) {
            // Another thread may have created the store while this one waited for the lock;
            // without this recheck, two stores would open the same file.
            if (INSTANCE == null) {
                val applicationContext = thisRef.applicationContext
                INSTANCE = PreferenceDataStoreFactory.create(
                    corruptionHandler,
                    produceMigrations(applicationContext),
                    scope
                ) {
                    // Resolves to filesDir/prefs/<name>.preferences_pb.
                    applicationContext.preferencesDataStoreFile(name)
                }
            }
            // Not null at this point, because it was set just above or by an earlier holder of the
            // lock.
            INSTANCE!!
        }
    }
}
