/*
 * Pairs a label sync id with its mailbox key and tests whether that pair matches a folder.
 */
package com.brivirix.hd3.domain.notification

import com.brivirix.hd3.domain.model.VirtualMailbox

data class CategoryInfo(
    val syncId: String?,
    private val mailboxKey: Long,
) {
    fun isSameFolderId(folderId: Long, syncId: String?): Boolean {
        if (mailboxKey == folderId) {
            return true
        }

        // For a virtual mailbox key, a match on sync id also counts.
        if (VirtualMailbox.isVirtualMailbox(mailboxKey)) {
            return this.syncId == syncId
        }
        return false
    }
}
