package com.brivirix.hd3.domain.preference.settings

import android.content.Context

import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.preference.delegate.ManagedCacheDelegator

import java.lang.ref.WeakReference
import java.nio.file.AccessDeniedException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

/**
 * Wraps a Preferences DataStore: the blocking methods run the same reads and edits under
 * runBlocking on the scope's context, while the suspend variants call the DataStore directly.
 */
class SettingsDataStoreImpl(
    private val context: Context,
    name: String,
    corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?,
    migrations: (@JvmSuppressWildcards Context) -> List<@JvmSuppressWildcards DataMigration<Preferences>>,
    private val scope: CoroutineScope
) : SettingsDataStore {

    /**
     * Held weakly so that registering does not keep a delegator alive; entries whose delegator was
     * collected stay in the list, and get() then returns null, so they are skipped.
     */
    private val delegators = mutableListOf<WeakReference<ManagedCacheDelegator>>()
    /**
     * Built lazily on first access from the constructor's name, corruption handler, migrations and
     * scope.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
        name = name,
        corruptionHandler = corruptionHandler,
        produceMigrations = migrations,
        scope = scope,
    )

    override fun registerDelegator(delegator: ManagedCacheDelegator) {
        delegators.add(WeakReference(delegator))
    }

    override fun <T> contain(key: Preferences.Key<T>): Boolean {
        // Blocks the calling thread until the first snapshot is read; firstOrNull takes only the
        // current data, not later updates.
        return runBlocking(scope.coroutineContext) {
            context.dataStore.data
                .map {
                    it[key]
                }.firstOrNull() != null
        }
    }

    override fun <T> get(
        key: Preferences.Key<T>,
        defaultValue: T
    ): T = runBlocking(scope.coroutineContext) {
        // Falls back to defaultValue when the key is absent or the flow yields nothing; for
        // example, a missing key with default 5 returns 5.
        context.dataStore.data
            .map {
                it[key]
            }
            .firstOrNull() ?: defaultValue
    }

    override suspend fun <T> getAsync(key: Preferences.Key<T>, defaultValue: T?): T? {
        return context.dataStore.data
            .map {
                it[key]
            }
            .firstOrNull() ?: defaultValue
    }

    /**
     * Same lookup as get, but the default may be null, so an absent key with a null default
     * returns null.
     */
    override fun <T> getOrNull(
        key: Preferences.Key<T>,
        defaultValue: T?
    ): T? = runBlocking(scope.coroutineContext) {
        context.dataStore.data
            .map {
                it[key]
            }
            .firstOrNull() ?: defaultValue
    }

    override fun <T> put(
        key: Preferences.Key<T>,
        value: T
    ) = runBlocking(scope.coroutineContext) {
        // Only AccessDeniedException is retried, and only once after one second; a second failure,
        // or any other exception, propagates to the caller.
        try {
            putAsync(key, value)
        } catch (e: AccessDeniedException) {
            // Retry once after a short pause
            delay(1000)
            LogTimber.wtf(e, "[retry] Failed to update $key due to access denied")
            putAsync(key, value)
        }
    }

    override suspend fun <T> putAsync(key: Preferences.Key<T>, value: T) {
        context.dataStore.edit {
            it[key] = value
        }
    }

    override fun <T> remove(key: Preferences.Key<T>) {
        // Returns before the removal finishes, so an immediate get may still see the old value;
        // use removeAsync to wait.
        scope.launch {
            removeAsync(key)
        }
    }

    override suspend fun readAllKeys(): Set<Preferences.Key<*>> {
        // Reads the key set of the current snapshot, or an empty set if the flow emits nothing.
        return context.dataStore.data
            .map {
                it.asMap().keys
            }
            .firstOrNull() ?: emptySet()
    }

    override suspend fun <T> removeAsync(key: Preferences.Key<T>) {
        context.dataStore.edit {
            it.remove(key)
        }
    }

    override suspend fun clear() {
        context.dataStore.edit {
            it.clear()
        }
        // Runs only after the edit has completed, so delegator caches are cleared after the stored
        // values are gone.
        delegators.forEach {
            it.get()?.clearCache()
        }
    }

    override suspend fun clearByDeleteStyle() {
        // Leaves the DataStore itself untouched and only forwards to delegators that are still
        // alive.
        delegators.forEach {
            it.get()?.clearByDeleteStyle()
        }
    }

}
