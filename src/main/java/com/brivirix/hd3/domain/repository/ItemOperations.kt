/*
 * Declares item-level write operations for synced items. Updates and new items are addressed by a
 * server id with a String mailbox id, while client-id updates and deletes use a Long mailbox key.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.CommonSyncEntity
import com.brivirix.hd3.domain.model.ResponseResultItem

interface ItemOperations {
    fun addSeparatorOperation()

    fun updateItemBodyWithServerId(id: String, mailboxId: String, body: String)

    fun updateItemWithServerId(id: String, changeKey: String?, mailboxId: String, cv: CommonSyncEntity)

    /**
     * Unlike the update overloads, the mailbox id here is a Long.
     */
    fun deleteItem(serverId: String, mailboxId: Long)

    fun newItem(id: String, changeKey: String?, mailboxId: String, cv: CommonSyncEntity)

    /**
     * syncDirty, omissibleFlags and responseResult default to null, so Kotlin callers can pass
     * only the try count and status, while Java callers must pass every argument.
     */
    fun updateItemWithServerId(serverId: String, changeKey: String?, mailboxId: String, tryCount: Int, status: Int,
                               syncDirty: Int? = null, omissibleFlags: Int? = null,
                               responseResult: ResponseResultItem? = null)

    /**
     * Client-id variant, where syncDirty is required and only serverId, changeKey and
     * responseResult may be null.
     */
    fun updateItemWithClientId(clientId: String, mailboxKey: Long, status: Int, serverId: String?,
                               changeKey: String?, tryCount: Int, syncDirty: Int,
                               responseResult: ResponseResultItem?)

    fun deleteLocalItem(localRowId: String, mailboxId: Long)

    fun clear()

    fun safeExecute()
}
