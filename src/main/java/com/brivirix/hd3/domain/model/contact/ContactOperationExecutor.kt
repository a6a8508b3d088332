/*
 * Applies a batch of contact sync operations to local storage. safeExecute runs inside the
 * factory's executeTranslationSync block and, only for the Contacts operation type, walks the list
 * in order. Each sealed Operation subtype is dispatched to one matching ContactProviderHelper
 * call. For any other type nothing is applied and only a log line is written.
 */
package com.brivirix.hd3.domain.model.contact

import android.content.ContentValues
import android.util.Log
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.CommonSyncEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.repository.BaseSyncRelatedRepository
import com.brivirix.hd3.domain.repository.ContactProviderHelper

/**
 * account.id is attached to every contact created through a NewItem operation.
 */
class ContactOperationExecutor(
    val factory: DomainFactory,
    val contactProviderHelper: ContactProviderHelper,
    val operationType: BaseSyncRelatedRepository.OperationType,
    val account: AccountEntity,
    val responseResultMapper: ((ContentValues, ResponseResultItem) -> Unit)?,
    val mapper: (CommonSyncEntity) -> ContentValues
) {

    /**
     * Each subtype carries exactly the arguments its helper call takes, so mailbox ids are Strings
     * in some subtypes and Longs in others, matching those signatures.
     */
    sealed interface Operation {

        data class NewItem(val id: String, val changeKey: String?, val mailboxId: String, val cv: ContentValues) : Operation

        data class DeleteItem(val id: String, val mailboxId: Long) : Operation
        data class DeleteLocalItem(val localRowId: String, val mailboxId: Long) : Operation

        data class UpdateItemBodyWithServerId(val accountId: Long, val serverId: String, val mailboxId: String, val body: String) : Operation

        data class UpdateItemWithServerId(val serverId: String, val mailboxId: String, val values: ContentValues) : Operation
        data class UpdateItemWithServerId2(val serverId: String, val mailboxId: String, val values: ContentValues) : Operation

        data class UpdateItemWithClientId(val clientId: String,
                                          val mailboxKey: Long,
                                          val values: ContentValues) : Operation

        /**
         * Changes no data; the dispatcher only logs it.
         */
        data class AddSeparatorOperation(val seperate: Boolean = true) : Operation
    }

    /**
     * Applies the operations in one batch when the operation type is Contacts.
     */
    fun safeExecute(ops: List<Operation>) {
        factory.executeTranslationSync {
            // The type check runs inside the block, so non-Contacts types still pass through
            // executeTranslationSync but apply nothing.
            if (operationType == BaseSyncRelatedRepository.OperationType.Contacts) {
                contactApplyBatch(ops)
            } else Log.d(
                TAG,
                ""
            )
        }
    }

    private fun contactApplyBatch(ops: List<Operation>) {
        // Operations are applied strictly in list order, one helper call each; an empty list makes
        // no helper calls.
        for (item in ops) {
            // This when covers every subtype of the sealed interface, so a new subtype needs its
            // own branch here.
            when (item) {
                is Operation.DeleteItem -> deleteContact(item)
                is Operation.DeleteLocalItem -> deleteLocalItem(item)
                is Operation.AddSeparatorOperation -> Log.d(
                    TAG,
                    "AddSeparatorOperation"
                )
                is Operation.NewItem -> newItem(item)
                is Operation.UpdateItemBodyWithServerId -> updateItemBody(item)
                is Operation.UpdateItemWithClientId -> updateItemWithClientId(item)
                is Operation.UpdateItemWithServerId -> updateItemWithServerId(item)
                is Operation.UpdateItemWithServerId2 -> updateItemWithServerId2(item)
            }
        }
    }

    private fun updateItemWithServerId2(item: Operation.UpdateItemWithServerId2) {
        contactProviderHelper.updateItemWithServerId2(item.serverId, item.mailboxId, item.values)
    }

    private fun updateItemWithServerId(item: Operation.UpdateItemWithServerId) {
        contactProviderHelper.updateItemWithServerId(item.serverId, item.mailboxId, item.values)
    }

    private fun updateItemWithClientId(item: Operation.UpdateItemWithClientId) {
        contactProviderHelper.updateItemWithClientId(item.clientId, item.mailboxKey, item.values)
    }

    private fun updateItemBody(item: Operation.UpdateItemBodyWithServerId) {
        // The trailing true is passed as the helper's last flag for every body update.
        contactProviderHelper.updateBody(
            item.accountId,
            item.serverId,
            item.mailboxId,
            item.body,
            true
        )
    }

    private fun newItem(item: Operation.NewItem) {
        // The account id comes from the executor itself, not from the operation, so all new items
        // in a batch belong to one account.
        contactProviderHelper.newContact(
            item.id,
            item.changeKey,
            item.mailboxId,
            account.id,
            item.cv
        )
    }

    private fun deleteLocalItem(item: Operation.DeleteLocalItem) {
        // Local-row deletes pass false as the final flag, unlike server-id deletes below, which
        // pass true.
        contactProviderHelper.deleteLocalContact(item.localRowId, item.mailboxId, false)
    }

    private fun deleteContact(item: Operation.DeleteItem) {
        contactProviderHelper.deleteContact(item.id, item.mailboxId, true)
    }

    companion object {
        const val TAG = "ContactOperationExecutor"
    }
}
