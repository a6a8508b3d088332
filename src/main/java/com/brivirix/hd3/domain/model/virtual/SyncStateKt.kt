/*
 * Folds a list of sync states into one in a single pass. Flags combine by any-true or any-false,
 * and counts are summed. syncTime keeps the latest value and earliestDate the smallest nonzero
 * one. The other fields take the last non-default entry.
 */
package com.brivirix.hd3.domain.model.virtual

fun List<SyncState>.merge(): SyncState {
    var searchMode = false
    var reachedEndItems = true
    var status = SyncStateStatus.Complete
    var loadMoreStatus: SyncStateStatus? = null
    var canLoadMoreSync = false
    // Drops to 0 only if some entry has 0, and other values are never copied, so results [3, 5]
    // merge to 8.
    var uiLastSyncResult = 8
    var totalCount = 0
    var syncRange = -1
    var messageCount = 0
    var syncTime = 0L
    var earliestDate = 0L
    var syncStatus = 0

    forEach {
        if (it.searchMode) {
            searchMode = true
        }

        if (!it.reachedEndItems) {
            reachedEndItems = false
        }

        // The last non-Complete entry wins, so [Loading, Error] merges to Error.
        if (it.status != SyncStateStatus.Complete) {
            status = it.status
        }

        if (it.loadMoreStatus != null) {
            loadMoreStatus = it.loadMoreStatus
        }

        if (it.canLoadMoreSync) {
            canLoadMoreSync = true
        }

        // any successful result makes the merged result successful
        if (it.uiLastSyncResult == 0) {
            uiLastSyncResult = 0
        }

        if (it.totalCount != 0) {
            totalCount += it.totalCount
        }

        if (it.syncRange != -1) {
            syncRange = it.syncRange
        }

        if (it.messageCount != 0) {
            messageCount += it.messageCount
        }

        if (it.syncTime != 0L && it.syncTime > syncTime) {
            syncTime = it.syncTime
        }

        // Zero means unset, so dates [0, 500, 200] give 200.
        if (it.earliestDate != 0L && (earliestDate == 0L || it.earliestDate < earliestDate)) {
            earliestDate = it.earliestDate
        }

        if (it.syncStatus != 0) {
            syncStatus = it.syncStatus
        }
    }

    // onlineSearching is not passed and stays false, and an empty list gives Default's values
    // except uiLastSyncResult 8.
    return SyncState(
        searchMode = searchMode,
        reachedEndItems = reachedEndItems,
        status = status,
        loadMoreStatus = loadMoreStatus,
        canLoadMoreSync = canLoadMoreSync,
        uiLastSyncResult = uiLastSyncResult,
        totalCount = totalCount,
        syncRange = syncRange,
        messageCount = messageCount,
        syncTime = syncTime,
        earliestDate = earliestDate,
        syncStatus = syncStatus
    )
}
