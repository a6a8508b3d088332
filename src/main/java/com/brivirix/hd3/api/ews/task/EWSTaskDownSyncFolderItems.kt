/*
 * Runs one SyncFolderItems round over a folder and sorts each reported change by its type into the
 * result's id lists. The created, updated and read-flag-changed ids are then fetched in one
 * GetItem batch with ITEM_PROPERTIES. Each response lands either in the succeeded items or, keyed
 * by its id, in the failed map. The new sync state and the more-changes flag are written last, and
 * the caller starts its next round from them.
 */
package com.brivirix.hd3.api.ews.task

import android.content.Context
import com.brivirix.hd3.api.ews.model.EWSFlagged
import com.brivirix.hd3.api.ews.task.model.DownSyncFolderItemsResult
import com.brivirix.hd3.api.ews.task.model.SyncCalendarFolderDownSyncResult
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.model.ews.EWSClassType
import microsoft.exchange.webservices.data.core.PropertySet
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet
import microsoft.exchange.webservices.data.core.enumeration.service.ServiceResult
import microsoft.exchange.webservices.data.core.enumeration.service.SyncFolderItemsScope
import microsoft.exchange.webservices.data.core.enumeration.sync.ChangeType
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceResponseException
import microsoft.exchange.webservices.data.core.service.schema.EmailMessageSchema
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema
import microsoft.exchange.webservices.data.property.complex.FolderId
import microsoft.exchange.webservices.data.property.complex.ItemId

/**
 * One round of a folder's down sync: SyncFolderItems from [syncState] (the whole folder when it is
 * null), at most [windowSize] changes, then the created and changed items fetched whole (GetItem).
 */
class EWSTaskDownSyncFolderItems(
    context: Context,
    factory: DomainFactory,
    private val folderId: String,
    private val syncState: String?,
    private val windowSize: Int,
    classType: EWSClassType,
) : EWSTask(context, factory) {
    /**
     * Calendar folders get the subclass so callers can read its occurrence fields; this task
     * leaves those fields empty.
     */
    override val result: DownSyncFolderItemsResult =
        if (classType == EWSClassType.IPFAppointment) SyncCalendarFolderDownSyncResult() else DownSyncFolderItemsResult(classType)

    override fun run() {
        try {
            // Only ids come back here, because the items are fetched whole below; the null
            // argument ignores no ids.
            val changes = service.syncFolderItems(FolderId.getFolderIdFromString(folderId), PropertySet.IdOnly, null,
                windowSize, SyncFolderItemsScope.NormalItems, syncState)
            for (change in changes) {
                val id = change.itemId.uniqueId
                // Any change type other than the three named below, deletes included, goes to
                // deleteItems.
                when (change.changeType) {
                    ChangeType.Create -> result.createItems += id
                    ChangeType.Update -> result.updateItems += id
                    ChangeType.ReadFlagChange -> result.readFlagChangedItems += id
                    else -> result.deleteItems += id
                }
            }
            // An id reported under more than one change type is fetched once; for example, a
            // create of A and a read-flag change of A give one request for A.
            val fetch = (result.createItems + result.updateItems + result.readFlagChangedItems).distinct()
            if (fetch.isNotEmpty()) {
                // Responses are matched to ids by position, so the list sent to bindToItems and
                // the list zipped with the responses must be this same deduplicated list.
                for ((id, response) in fetch.zip(service.bindToItems(fetch.map(::ItemId), ITEM_PROPERTIES))) {
                    if (response.result == ServiceResult.Success) {
                        result.syncSucceedItems += response.item
                    } else {
                        result.syncFailedItems[id] = response.errorCode
                    }
                }
            }
            // Reached only when no ServiceResponseException was thrown, so after a failed round
            // syncState keeps its initial null.
            result.syncState = changes.syncState
            result.moreAvailable = changes.moreChangesAvailable
        } catch (e: ServiceResponseException) {
            fail(e)
        }
    }

    companion object {
        /** What the converters read of an item. */
        @JvmField
        val ITEM_PROPERTIES = PropertySet(BasePropertySet.FirstClassProperties, ItemSchema.Body,
            ItemSchema.InternetMessageHeaders, ItemSchema.ConversationId, EmailMessageSchema.ConversationIndex,
            EmailMessageSchema.InReplyTo, EmailMessageSchema.InternetMessageId, EWSFlagged.FLAG_STATUS)
    }
}
