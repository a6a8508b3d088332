/*
 * Queues contact or task changes from a sync as a list of Operation values, then runs them as a
 * batch. ItemOperationsImpl is itself the list: each ItemOperations method turns its arguments
 * into ContentValues, usually through the supplied mappers, and appends one Operation. safeExecute
 * then hands the whole accumulated list to a ContactOperationExecutor built from the same account,
 * provider helper, operation type and mappers. Operations are added in call order, and the list is
 * passed as is.
 */
package com.brivirix.hd3.domain.repository

import android.content.ContentValues
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.CommonSyncEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.contact.ContactOperationExecutor
import com.brivirix.hd3.domain.model.contact.ContactOperationExecutor.Operation

/**
 * Abstract base that holds the domain factory, the provider helper and the sync-state repository
 * for subclasses.
 */
abstract class BaseSyncRelatedRepository(
    val factory: DomainFactory,
    val contactProvider: ContactProviderHelper,
    val syncStateRepo: SyncStateRepository
) {

    /**
     * Passed to ContactOperationExecutor so that one queue type serves both contacts and tasks.
     */
    enum class OperationType {
        Contacts,
        Tasks,
    }

    class ItemOperationsImpl(
        private val account: AccountEntity,
        private val providerHelper: ContactProviderHelper,
        private val responseResultMapper: ((ContentValues, ResponseResultItem?) -> Unit)?,
        private val mapper: (CommonSyncEntity) -> ContentValues,
        private val operationType: OperationType,
        private val factory: DomainFactory,
    ) : ArrayList<Operation>(), ItemOperations {

        val executor: ContactOperationExecutor

        /**
         * Incremented only through the single-argument add override below, which always returns
         * true.
         */
        var mCount: Int = 0

        init {
            // Built once, with the same mapper and responseResultMapper this class uses when
            // building queued values.
            executor = ContactOperationExecutor(factory, providerHelper, operationType, account, responseResultMapper, mapper)
        }

        override fun add(op: Operation): Boolean {
            super.add(op)
            mCount++
            return true
        }

        override fun deleteLocalItem(localRowId: String, mailboxId: Long) {
            add(Operation.DeleteLocalItem(localRowId, mailboxId))
        }

        override fun safeExecute() {
            executor.safeExecute(this)
        }

        override fun newItem(id: String, changeKey: String?, mailboxId: String, cv: CommonSyncEntity) {
            // Unlike updateItemWithServerId, no accountKey or ewsChangeKey is added to the mapped
            // values here.
            val contentValues = mapper.invoke(cv)
            add(Operation.NewItem(id, changeKey, mailboxId, contentValues))
        }

        override fun addSeparatorOperation() {
            add(Operation.AddSeparatorOperation())
        }

        override fun updateItemBodyWithServerId(id: String, mailboxId: String, body: String) {
            add(Operation.UpdateItemBodyWithServerId(account.id, id, mailboxId, body))
        }

        override fun deleteItem(serverId: String, mailboxId: Long) {
            add(Operation.DeleteItem(serverId, mailboxId))
        }

        override fun updateItemWithServerId(id: String, changeKey: String?, mailboxId: String, cv: CommonSyncEntity) {
            val contentValues = mapper.invoke(cv)
            // ContentValues.put replaces any accountKey the mapper already set, so the account id
            // always wins.
            contentValues.put("accountKey", account.id)

            if (changeKey != null) {
                contentValues.put("ewsChangeKey", changeKey)
            }

            add(Operation.UpdateItemWithServerId(id, mailboxId, contentValues))
        }

        /**
         * Null syncDirty, omissibleFlags or changeKey leave that column out of cv entirely; with
         * syncDirty null and changeKey "k", cv holds tryCount, status and ewsChangeKey only.
         */
        override fun updateItemWithServerId(serverId: String, changeKey: String?, mailboxId: String, tryCount: Int, status: Int, syncDirty: Int?, omissibleFlags: Int?, responseResult: ResponseResultItem?) {
            val cv = ContentValues()
            cv.put("tryCount", tryCount)
            cv.put("status", status)

            if (syncDirty != null) {
                cv.put("syncDirty", syncDirty)
            }

            if (omissibleFlags != null) {
                cv.put("flags", omissibleFlags)
            }

            if (changeKey != null) {
                cv.put("ewsChangeKey", changeKey)
            }

            // Runs after the fixed columns, so it can overwrite them; it is also called when
            // responseResult is null.
            responseResultMapper?.invoke(cv, responseResult)

            add(Operation.UpdateItemWithServerId2(serverId, mailboxId, cv))
        }

        override fun updateItemWithClientId(clientId: String, mailboxKey: Long, status: Int, serverId: String?, changeKey: String?, tryCount: Int, syncDirty: Int, responseResult: ResponseResultItem?) {
            val cv = ContentValues()
            cv.put("tryCount", tryCount)
            cv.put("status", status)
            if (serverId != null) {
                cv.put("serverId", serverId)
            }
            if (changeKey != null) {
                cv.put("ewsChangeKey", changeKey)
            }
            // Unlike the server-id variant, syncDirty is non-null here and always written.
            cv.put("syncDirty", syncDirty)
            responseResultMapper?.invoke(cv, responseResult)
            add(Operation.UpdateItemWithClientId(clientId, mailboxKey, cv))
        }
    }
}
