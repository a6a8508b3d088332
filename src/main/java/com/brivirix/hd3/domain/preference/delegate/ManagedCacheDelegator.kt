/*
 * Lets a store reset delegators: drop caches or delete persisted keys.
 */
package com.brivirix.hd3.domain.preference.delegate

interface ManagedCacheDelegator {
    fun clearCache()
    suspend fun clearByDeleteStyle()
}
