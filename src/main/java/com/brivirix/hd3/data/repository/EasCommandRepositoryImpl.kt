package com.brivirix.hd3.data.repository

import app.rendavan.desktop.RendaVanDb
import app.rendavan.desktop.schema.EasCommand
import app.rendavan.desktop.schema.EasCommandQueries
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.MailboxSyncFrom
import com.brivirix.hd3.domain.model.EasCommandType
import com.brivirix.hd3.domain.repository.EasCommandRepository

/**
 * The sync engine's command queue, the EasCommand table: a command's type is its EasCommandType
 * ordinal; a mailbox sync keeps its extra type in arg1 and extra data in arg2, a fetch its message
 * id in arg1. A command that keeps failing is dropped after [MAX_TRY_COUNT] tries.
 */
class EasCommandRepositoryImpl(private val database: RendaVanDb) : EasCommandRepository {

    private val queries: EasCommandQueries get() = database.easCommandQueries

    override val isUrgencyStop: Boolean
        get() = queries.countByCommandType(EasCommandType.UrgencyStop.ordinal.toLong()).executeAsOne() > 0L

    private fun insert(type: EasCommandType, mailboxId: Long, accountId: Long, mailboxType: Int, syncFrom: String?, arg1: Long, arg2: String?) {
        queries.insert(
            EasCommand(
                0, type.ordinal.toLong(), mailboxId, mailboxType.toLong(), accountId, 0, MAX_TRY_COUNT, 0,
                System.currentTimeMillis(), arg1, arg2, syncFrom, null
            )
        )
    }

    override fun enqueue(mailboxId: Long, accountId: Long, mailboxType: Int, syncFrom: String) {
        enqueue(mailboxId, accountId, mailboxType, syncFrom, 0, null)
    }

    override fun enqueue(mailboxId: Long, accountId: Long, mailboxType: Int, syncFrom: String, extraType: Int, extraData: String?) {
        insert(EasCommandType.SyncItems, mailboxId, accountId, mailboxType, syncFrom, extraType.toLong(), extraData)
    }

    override fun enqueue(mailbox: MailboxEntity, syncFrom: String) {
        enqueue(mailbox.id, mailbox.accountKey, mailbox.type, syncFrom)
    }

    override fun enqueueIfNeed(mailbox: MailboxEntity) {
        val waiting = queries.countWithAccountIdAndMailboxId(EasCommandType.SyncItems.ordinal.toLong(), mailbox.accountKey, mailbox.id)
        if (waiting.executeAsOne() == 0L) enqueue(mailbox, MailboxSyncFrom.SYNC_FROM_USER)
    }

    /** Queues a fetch of the message unless the same one waits already. */
    private fun enqueueFetch(type: EasCommandType, accountId: Long, mailboxId: Long, messageId: Long) {
        if (queries.countToFetch(type.ordinal.toLong(), accountId, messageId, mailboxId).executeAsOne() == 0L) {
            insert(type, mailboxId, accountId, 0, MailboxSyncFrom.SYNC_FROM_USER, messageId, null)
        }
    }

    override fun enqueueToFetch(accountId: Long, mailboxId: Long, messageId: Long) =
        enqueueFetch(EasCommandType.FetchItem, accountId, mailboxId, messageId)

    override fun enqueueToFetchMime(accountId: Long, mailboxId: Long, messageId: Long) =
        enqueueFetch(EasCommandType.FetchMMIME, accountId, mailboxId, messageId)

    override fun enqueueToFetchCalendar(accountId: Long, mailboxId: Long, messageId: Long) =
        enqueueFetch(EasCommandType.FetchCalendar, accountId, mailboxId, messageId)

    override fun enqueueToFetchSharedCalendarInvite(accountId: Long, mailboxId: Long, messageId: Long) =
        enqueueFetch(EasCommandType.FetchShareCalendarInvite, accountId, mailboxId, messageId)

    private companion object {
        const val MAX_TRY_COUNT = 3L
    }
}
