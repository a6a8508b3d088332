/*
 * Keeps a local organization chart in step with a remote source and answers per-user state
 * lookups. Each sync creates a chart manager, fetches departments, users and unspecified members,
 * writes them to the repository, and then stores the returned sync key for the next incremental
 * sync. User states pass through two caches, both built with a 10-minute expiry. The weak cache is
 * checked on lookup and is cleared on leaving the app and after each incremental sync. The other
 * is cleared only by a full clear. Most work switches to a one-thread dispatcher, which serializes
 * cache and repository updates.
 */
package com.brivirix.hd3.domain.manager

import android.util.Base64
import android.util.Log
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.repository.OrganizationRepository
import com.brivirix.hd3.utils.TimedCache
import com.brivirix.nfm.NFMVendor
import com.rework.foundation.model.organizationchart.OrganizationSyncStatus
import com.rework.foundation.model.organizationchart.OrganizationUserSabunKey
import com.rework.foundation.model.organizationchart.OrganizationUserState
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.withContext
import org.apache.commons.io.IOUtils

class OrganizationChartController constructor(
    private val nfalManager: NFALManager,
    private val nfmVendor: NFMVendor,
    private val repository: OrganizationRepository
) {

    /**
     * Created on first use. With a single thread, blocks sent here run one at a time.
     */
    private val dispatcher by lazy {
        val threadName = "db-thread"
        newFixedThreadPoolContext(1, threadName)
    }

    /**
     * Only the code-based lookup reads this cache, and only a clearAll empties it, so its entries
     * outlive the weak cache.
     */
    private val userStateCache = TimedCache.expiringEvery<OrganizationUserState>(10, TimeUnit.MINUTES)

    /**
     * userState checks this before going to the network. Every clearUserStateCache call empties
     * it.
     */
    private val weakUserStateCache = TimedCache.expiringEvery<OrganizationUserState>(10, TimeUnit.MINUTES)

    /**
     * Goes up by one on each cache clear, so callers comparing two getRefreshCacheValue results
     * can see that a reset happened between them.
     */
    private var refreshCacheValue = 0

    /**
     * Works like syncItems, but passes null instead of the stored key and leaves the weak cache
     * untouched.
     */
    suspend fun resync(): OrganizationSyncStatus = withContext(dispatcher) {
        try {
            val manager = nfalManager.createOrganizationChartManager()
            val syncItemsResponse = manager.syncItems(null)
            val (status, response) = syncItemsResponse
            if (status != OrganizationSyncStatus.Success) {
                return@withContext status
            }

            // A Success with no payload is returned as is, without writing to the repository.
            if (response == null) {
                return@withContext status
            }

            repository.syncItems(response.departments, response.users, response.unspecifiedMembers)
            // The key is saved only after the repository write, so a failed write keeps the old
            // key.
            repository.organizationSyncKey = response.syncKey
            status
        } catch (e: Exception) {
            LogTimber.wtf(e)
            OrganizationSyncStatus.Failed
        }
    }

    fun getRefreshCacheValue(): Int {
        return refreshCacheValue
    }

    /**
     * This lookup never reaches the network. A null key or a cache miss yields null.
     */
    fun userStateCache(code: OrganizationUserSabunKey?): OrganizationUserState? {
        code ?: return null
        return userStateCache.get(code.value)
    }

    fun clearWhenLeaveApp() {
        // Fire-and-forget. It clears only the weak cache, so code-based lookups still answer.
        CoroutineScope(dispatcher).launch {
            clearUserStateCache(false)
        }
    }

    suspend fun clearUserStateCache(clearAll: Boolean): Unit = withContext(dispatcher) {
        weakUserStateCache.clear()
        if (clearAll) {
            userStateCache.clear()
        }

        refreshCacheValue++
    }

    /**
     * Returns null when the vendor lacks support or on any exception. ignoreCache forces a fetch
     * even when the weak cache has a hit.
     */
    suspend fun userState(sabunKey: OrganizationUserSabunKey): OrganizationUserState? {
        if (!nfmVendor.isSupportUserState()) {
            return null
        }

        return withContext(dispatcher) {
            try {
                val code = sabunKey.value
                val cachedValue = weakUserStateCache.get(code)
                if (cachedValue != null && !sabunKey.ignoreCache) {
                    return@withContext cachedValue
                }
                val manager = nfalManager.createOrganizationChartManager()
                val response = manager.userState(listOf(code))
                val userState = response.firstOrNull()
                // A missing result is cached as Empty. So the first call returns null, and a
                // repeat before expiry returns Empty.
                val value = userState ?: OrganizationUserState.Empty
                weakUserStateCache.put(code, value)
                userStateCache.put(code, value)
                userState
            } catch (e: Exception) {
                LogTimber.v(e)
                null
            }
        }
    }

    suspend fun syncItems(): OrganizationSyncStatus = withContext(dispatcher) {
        val syncKey = repository.organizationSyncKey

        try {
            val manager = nfalManager.createOrganizationChartManager()
            val syncItemsResponse = manager.syncItems(syncKey)
            val (status, response) = syncItemsResponse
            if (status != OrganizationSyncStatus.Success) {
                return@withContext status
            }

            if (response == null) {
                return@withContext status
            }

            // The weak cache is emptied before the write, so later lookups fetch fresh states.
            clearUserStateCache(false)
            repository.syncItems(response.departments, response.users, response.unspecifiedMembers)
            repository.organizationSyncKey = response.syncKey
            status
        } catch (e: Exception) {
            LogTimber.wtf(e)
            OrganizationSyncStatus.Failed
        }
    }

    fun clearData() {
        // The repository clear runs on the IO pool. The cache wipe then switches to the
        // single-thread dispatcher and resets both caches.
        CoroutineScope(Dispatchers.IO).launch {
            repository.clearData()
            clearUserStateCache(true)
        }
    }

    /**
     * Runs in the caller's context. Any failure, from download to decoding, returns null.
     */
    suspend fun downloadUserProfile(userId: String): ByteArray? {
        var inputStream: InputStream? = null
        try {
            val manager = nfalManager.createOrganizationChartManager()

            val result = manager.downloadProfile(userId)

            // Profile data arrives as URL-safe Base64
            val output = ByteArrayOutputStream(4096)
            inputStream = ByteArrayInputStream(Base64.decode(result.data, Base64.URL_SAFE)).buffered()


            // Copies the decoded bytes into output. The 4096 is only the starting capacity and
            // grows as needed.
            IOUtils.copyLarge(inputStream, output)
            output.flush()
            return output.toByteArray()
        } catch (e: Exception) {

            Log.w("Cipher", "(ProviderHelper) - openPipeFile" +e.message)

            return null

        } finally {
            // A failure while closing is printed and does not change the returned bytes.
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
    }
}
