/*
 * Collects what a folder hierarchy task found: the folder infos, the sync state to resume from,
 * whether the list holds only changes, and the server's capabilities.
 */
package com.brivirix.hd3.api.ews.task.folder

import com.brivirix.hd3.api.ews.task.EWSTaskResultBase
import com.brivirix.hd3.domain.model.EWSSharedFolderInfo
import com.brivirix.hd3.domain.status.EWSCapability

/**
 * The folders a hierarchy sync found, with the sync state to start the next one from. When
 * [canSyncHierarchy] is false the list is the whole folder set (anything else is gone); when true
 * it holds only the changes since the last state.
 */
class GetSharedFoldersResult : EWSTaskResultBase() {
    private val folders = ArrayList<EWSSharedFolderInfo>()
    /**
     * Starts true, so the list counts as changes only until setSyncHierarchy(false) is called.
     */
    private var syncHierarchy = true
    private var syncState: String? = null
    /**
     * A set, so adding the same capability twice keeps one entry.
     */
    private val capabilities = HashSet<EWSCapability>()

    /**
     * Hands out the live list, not a copy.
     */
    fun getFolderInfo(): List<EWSSharedFolderInfo> = folders

    fun addFolderInfo(info: EWSSharedFolderInfo) {
        folders += info
    }

    fun canSyncHierarchy(): Boolean = syncHierarchy

    fun setSyncHierarchy(syncHierarchy: Boolean) {
        this.syncHierarchy = syncHierarchy
    }

    fun getSyncState(): String? = syncState

    fun setSyncState(syncState: String?) {
        this.syncState = syncState
    }

    fun getEWSCapability(): Set<EWSCapability> = capabilities

    fun addEWSCapability(capability: EWSCapability) {
        capabilities += capability
    }
}
