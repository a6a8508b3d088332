/*
 * Lets callers add sync and fetch work to a queue, per mailbox or per message, and read whether a
 * stop is pending.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.MailboxEntity

/**
 * The queue of commands (sync, fetch) that the sync engine works through.
 */
interface EasCommandRepository {
    /**
     * True while a stop has been asked for; long syncs check it between batches.
     */
    val isUrgencyStop: Boolean

    fun enqueue(mailboxId: Long, accountId: Long, mailboxType: Int, syncFrom: String)

    /**
     * extraType and extraData are passed on to the sync command as its arguments.
     */
    fun enqueue(mailboxId: Long, accountId: Long, mailboxType: Int, syncFrom: String, extraType: Int, extraData: String?)

    fun enqueue(mailbox: MailboxEntity, syncFrom: String)

    /**
     * Queues a sync of the mailbox unless one is already waiting.
     */
    fun enqueueIfNeed(mailbox: MailboxEntity)

    /**
     * The four fetch calls take the same three ids in the order account, mailbox, message. The
     * sync enqueue calls differ: they take the mailbox id first.
     */
    fun enqueueToFetch(accountId: Long, mailboxId: Long, messageId: Long)

    fun enqueueToFetchMime(accountId: Long, mailboxId: Long, messageId: Long)

    fun enqueueToFetchCalendar(accountId: Long, mailboxId: Long, messageId: Long)

    fun enqueueToFetchSharedCalendarInvite(accountId: Long, mailboxId: Long, messageId: Long)
}
