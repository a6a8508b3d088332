/*
 * Contract for paged browse data: a StateFlow carries sync status, while hasNext and loadNext
 * drive paging.
 */
package com.brivirix.hd3.domain.browse

import kotlinx.coroutines.flow.StateFlow

interface BaseBrowseRepository {
    val browseStatus: StateFlow<BrowseSyncStatus>
    fun isEmpty(): Boolean

    suspend fun clear()
    suspend fun updateStatus(loading: BrowseSyncStatus)
    fun hasNext(): Boolean
    suspend fun loadNext(): Boolean
    fun clearSync()
}
