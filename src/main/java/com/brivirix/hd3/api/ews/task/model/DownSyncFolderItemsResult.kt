/*
 * Result holders for one down sync round of a folder: a base class for any folder, and a calendar
 * subclass that adds modified occurrences.
 */
package com.brivirix.hd3.api.ews.task.model

import com.brivirix.hd3.api.ews.task.EWSTaskResultBase
import com.brivirix.hd3.domain.model.ews.EWSClassType
import microsoft.exchange.webservices.data.core.enumeration.misc.error.ServiceError
import microsoft.exchange.webservices.data.core.service.item.Item

/**
 * What one SyncFolderItems round brought: the ids the server created, updated (wholly or only in
 * their read flag) and deleted since the last sync state, the items fetched for them (or why one
 * could not be), the new sync state and whether more changes wait.
 */
open class DownSyncFolderItemsResult(val syncClass: EWSClassType) : EWSTaskResultBase() {
    val createItems = ArrayList<String>()
    val updateItems = ArrayList<String>()
    val readFlagChangedItems = ArrayList<String>()
    val deleteItems = ArrayList<String>()
    val syncSucceedItems = ArrayList<Item>()
    /**
     * Keyed by item id, with the error the server gave for that item, so each id appears at most
     * once.
     */
    val syncFailedItems = HashMap<String, ServiceError>()
    var syncState: String? = null
    /**
     * False by default, so a round that failed reads as having nothing more to fetch.
     */
    var moreAvailable = false
}

/**
 * A calendar folder's round, with the modified occurrences of its recurring items: the ids of each
 * master's modified occurrences, and those occurrences fetched.
 */
class SyncCalendarFolderDownSyncResult : DownSyncFolderItemsResult(EWSClassType.IPFAppointment) {
    /**
     * Maps a master item's id to the ids of its modified occurrences.
     */
    val modifiedOccurrenceMap = HashMap<String, List<String>>()
    val modifiedOccurrenceItems = ArrayList<Item>()
}
