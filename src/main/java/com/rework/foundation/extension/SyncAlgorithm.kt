/*
 * Chooses a DAV sync strategy for each collection from its type, the account's sync range and the
 * capabilities recorded in its sync state.
 */
package com.rework.foundation.extension

import com.rework.foundation.model.calcarddav.DavFolderCapability
import com.rework.foundation.model.calcarddav.DavFolderSyncState
import com.rework.foundation.model.calcarddav.DavFolderType

/** How one collection is synced. */
enum class DavSyncAlgorithm {
    /** The sync-collection report from the stored sync token: changes and deletions only. */
    SyncCollection,

    /** Compare the collection's ctag; when it changed, list every resource with its ETag. */
    CTagFull,

    /** Compare the ctag; when it changed, list the events of the sync range (calendar-query). */
    CTagTimeRange,

    /** No ctag: list the events of the sync range every time. */
    TimeRange,

    /** No ctag: list every resource with its ETag every time. */
    Full
}

/**
 * Picks how a collection of [type] is synced from what its server supports. A calendar whose
 * account syncs only the last [syncRangeDays] days (more than 0) must ask for that time range,
 * which sync-collection cannot do. A subscribed web calendar is always fetched whole.
 */
fun DavFolderSyncState.syncAlgorithm(type: DavFolderType, syncRangeDays: Int): DavSyncAlgorithm {
    val hasCTag = DavFolderCapability.CTag in capabilities
    // The branches are tried in order, so a web calendar wins over everything and a ranged
    // calendar never uses sync-collection. Example: a calendar offering SyncCollection and CTag
    // gives CTagTimeRange with syncRangeDays 30 and SyncCollection with 0; a non-calendar folder
    // with only CTag gives CTagFull.
    return when {
        type == DavFolderType.WebCalendar -> DavSyncAlgorithm.Full
        // A syncRangeDays of 0 or less means no range, so the calendar falls through to the
        // capability checks.
        type.isCalendar && syncRangeDays > 0 -> if (hasCTag) DavSyncAlgorithm.CTagTimeRange else DavSyncAlgorithm.TimeRange
        DavFolderCapability.SyncCollection in capabilities -> DavSyncAlgorithm.SyncCollection
        hasCTag -> DavSyncAlgorithm.CTagFull
        else -> DavSyncAlgorithm.Full
    }
}
