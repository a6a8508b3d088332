/*
 * A HashMap of values stamped with the wall-clock time of put, guarded by locking the map itself.
 * Expiry is checked only when get reads an entry, which then removes it.
 */
package com.brivirix.hd3.utils

import java.util.concurrent.TimeUnit

/** A map whose entries are dropped once they are older than the time it was made with. */
class TimedCache<V> private constructor(private val lifetimeMillis: Long) {
    private class Entry<V>(val value: V, val at: Long)

    /**
     * Expired entries stay here until get reads them, put overwrites them or clear runs.
     */
    private val map = HashMap<String, Entry<V>>()

    /** The value put under [key], or null when there is none or it has expired. */
    fun get(key: String): V? = synchronized(map) {
        val entry = map[key] ?: return null
        /**
         * An entry whose age equals the lifetime already counts as expired; a lifetime of 0 makes
         * every get miss.
         */
        if (System.currentTimeMillis() - entry.at >= lifetimeMillis) {
            map.remove(key)
            return null
        }
        entry.value
    }

    fun put(key: String, value: V) = synchronized(map) {
        // Putting again under the same key restarts that entry's lifetime.
        map[key] = Entry(value, System.currentTimeMillis())
    }

    fun clear() = synchronized(map) { map.clear() }

    companion object {
        /** A cache whose entries last [duration] [unit]s from when they are put. */
        fun <V> expiringEvery(duration: Long, unit: TimeUnit): TimedCache<V> = TimedCache(unit.toMillis(duration))
    }
}
