/*
 * Holds the sync and search progress of a message list as flags, counts and SyncStateStatus
 * values; merge folds several of these into one.
 */
package com.brivirix.hd3.domain.model.virtual

data class SyncState(
    val searchMode: Boolean,
    val reachedEndItems: Boolean,
    val status: SyncStateStatus = SyncStateStatus.Complete,
    val loadMoreStatus: SyncStateStatus? = null,
    val canLoadMoreSync: Boolean = false,
    val uiLastSyncResult: Int = 0,
    val totalCount: Int = 0,
    val syncRange: Int = -1,
    val messageCount: Int = 0,
    val syncTime: Long = 0L,
    val earliestDate: Long = 0L,
    val syncStatus: Int = 0,
    val onlineSearching: Boolean = false
) {
    /**
     * Only Loading counts as searching, so Error and Complete both return false.
     */
    fun isSearching() = status == SyncStateStatus.Loading

    companion object {
        val Default = SyncState(searchMode = false, reachedEndItems = true)
    }
}
