/*
 * Keeps one process-wide ConcurrentHashMap of AccountCache by Long key. Put and remove return the
 * entry they replaced or dropped, or null if there was none.
 */
package com.brivirix.hd3.domain.accountsetup

import java.util.concurrent.ConcurrentHashMap

object CacheStore {
    private val accountCache = ConcurrentHashMap<Long, AccountCache>()

    fun get(key: Long): AccountCache? {
        return accountCache[key]
    }

    fun put(key: Long, cache: AccountCache): AccountCache? {
        return accountCache.put(key, cache)
    }

    fun remove(key: Long): AccountCache? {
        return accountCache.remove(key)
    }
}
