/*
 * Declares per-mailbox sync bookkeeping: listing local additions, updates and deletions, checking
 * server ids, committing server deletions, cleaning up moved items and tracking change keys per
 * folder. Data can be wiped by mailbox, account or account id. TasksRepository extends this
 * interface, so every task repository must implement all of these members.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.CommonDeleteItem
import com.brivirix.hd3.domain.entity.CommonSyncEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ServerId
import java.util.ArrayList

interface SyncRelatedRepository {
    fun getUpdateItem(mailbox: MailboxEntity, serverId: String): CommonSyncEntity?

    fun isSyncable(account: AccountEntity, kind: Int): Boolean

    fun isExistServerId(serverId: String, mailbox: MailboxEntity): Boolean

    fun getAddItems(mailbox: MailboxEntity): List<CommonSyncEntity>

    fun getUpdateItems(mailbox: MailboxEntity): List<CommonSyncEntity>

    fun getDeleteItems(mailbox: MailboxEntity): List<CommonDeleteItem>

    fun getLocalDeleteItem(mailbox: MailboxEntity): List<String>

    fun wipeData(mailbox: MailboxEntity)

    fun wipeData(account: AccountEntity)

    fun wipeDataByAccountId(accountId: Long)

    /**
     * The call takes an account id and a single mailbox id named expectMailbox, matching the
     * ExceptMailbox in the method name.
     */
    fun wipeDataAndExceptMailbox(accountId: Long, expectMailbox: Long)

    fun createItemOperations(account: AccountEntity): ItemOperations

    fun hasMoreItemToSync(mailbox: MailboxEntity): Boolean

    /**
     * The input is a mutable java.util.ArrayList of server ids, and the result is a List<Long>.
     */
    fun commitDeleteIdServerList(mailbox: MailboxEntity, serverIds: ArrayList<String>): List<Long>

    fun cleanUpMovedItems(mailbox: MailboxEntity): Int

    fun updateChangeKey(folderRawId: Long, serverIds: List<ServerId>)

    /**
     * Both serverId and changeKey are nullable, so callers may pass null for either.
     */
    fun isFilterSameChangeKey(folderRawId: Long, serverId: String?, changeKey: String?): Boolean
}
