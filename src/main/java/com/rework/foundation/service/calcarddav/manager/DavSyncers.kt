/*
 * Per-collection sync contracts. A caller runs syncItems, hands the changed DavItems to
 * fetchItems, and sends local edits with upsyncItem; calendars also have moveItem. Both
 * sub-interfaces get the download half from BaseDavSyncer.
 */
package com.rework.foundation.service.calcarddav.manager

import com.rework.foundation.model.calcarddav.DavFetchItem
import com.rework.foundation.model.calcarddav.DavItem
import com.rework.foundation.model.calcarddav.DavLocalItem
import com.rework.foundation.model.calcarddav.DavMoveItem
import com.rework.foundation.model.calcarddav.DavSyncResult
import com.rework.foundation.model.calcarddav.DavUpsyncResult

/**
 * Syncs one collection (see syncAlgorithm for how): [syncItems] lists what changed, [fetchItems]
 * fetches their bodies. A refused request throws DavErrorException.
 */
interface BaseDavSyncer {
    suspend fun syncItems(): DavSyncResult

    /** The bodies of [items]; resources the server no longer has are left out. */
    suspend fun fetchItems(items: List<DavItem>): List<DavFetchItem>?
}

/** Syncs one calendar collection. */
interface CalDavSyncer : BaseDavSyncer {
    /** Sends a local add, update (If-Match its ETag and Schedule-Tag) or delete. */
    suspend fun upsyncItem(item: DavLocalItem): DavUpsyncResult

    /**
     * Reports its outcome in the same DavUpsyncResult type as upsyncItem.
     */
    suspend fun moveItem(item: DavMoveItem): DavUpsyncResult
}

/** Syncs one address book collection. */
interface CardDavSyncer : BaseDavSyncer {
    /**
     * Address books have no move, so upsyncItem is their only write.
     */
    suspend fun upsyncItem(item: DavLocalItem): DavUpsyncResult
}
