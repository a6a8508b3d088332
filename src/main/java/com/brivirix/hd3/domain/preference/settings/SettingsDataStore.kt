/*
 * Defines the settings store contract: blocking reads and writes, suspend variants, key listing,
 * clearing, and registration of ManagedCacheDelegator objects. The companion keeps one store per
 * name in a process-wide map and hands back the same object on later calls.
 */
package com.brivirix.hd3.domain.preference.settings

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import com.brivirix.hd3.domain.preference.delegate.ManagedCacheDelegator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

interface SettingsDataStore {
    fun <T> contain(key: Preferences.Key<T>): Boolean

    /**
     * The operator form allows store[key, default] to be read.
     */
    operator fun <T> get(key: Preferences.Key<T>, defaultValue: T): T

    fun <T> getOrNull(key: Preferences.Key<T>, defaultValue: T? = null): T?

    fun <T> put(key: Preferences.Key<T>, value: T)

    fun <T> remove(key: Preferences.Key<T>)

    suspend fun readAllKeys(): Set<Preferences.Key<*>>

    suspend fun <T> removeAsync(key: Preferences.Key<T>)

    suspend fun <T> putAsync(key: Preferences.Key<T>, value: T)

    suspend fun <T> getAsync(key: Preferences.Key<T>, defaultValue: T?): T?

    suspend fun clear()

    suspend fun clearByDeleteStyle()

    fun registerDelegator(delegator: ManagedCacheDelegator)

    companion object {
        // Keyed by name alone, so a later create call with the same name gets the first store, and
        // its context, corruption handler, migrations and scope are ignored.
        private val mutableCacheMap = mutableMapOf<String, SettingsDataStore>()
        // This getter returns the same map object typed as read-only, not a copy, so stores added
        // later are visible through it.
        val cacheMap: Map<String, SettingsDataStore>
            get() = mutableCacheMap

        // One store per name is kept and reused
        @JvmOverloads
        @Synchronized
        fun create(
            context: Context,
            name: String,
            corruptionHandler: ReplaceFileCorruptionHandler<Preferences>? = null,
            migrations: (Context) -> List<DataMigration<Preferences>> = { emptyList() },
            scope: CoroutineScope = GlobalScope,
        ): SettingsDataStore {
            // @Synchronized makes the lookup and the insert one atomic step, so two threads
            // calling create with the same name get one instance.
            var dataStore = mutableCacheMap[name]
            if (dataStore == null) {
                dataStore = SettingsDataStoreImpl(
                    context = context,
                    name = name,
                    corruptionHandler = corruptionHandler,
                    migrations = migrations,
                    scope = scope,
                )

                mutableCacheMap[name] = dataStore
            }

            // For example, create(ctx, "a") called twice returns the identical object both times.
            return dataStore
        }
    }
}
