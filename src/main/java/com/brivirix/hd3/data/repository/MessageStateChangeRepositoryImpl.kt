/*
 * Keeps one waiting row per changed message for the up-sync to send, and reads those rows back for
 * the sender. The two addToMessageStateChange overloads either insert a row or merge into the one
 * already waiting. The getPeekChange/getChange readers take the account's pending rows, wrap them
 * as proxies and filter them by mailbox, message set and the kinds of change the caller can send.
 * After a send, upsyncSuccessful removes the sent rows, upsyncRetry counts a failed try, and
 * upsyncRequestForMessages puts rows back in the queue.
 */
package com.brivirix.hd3.data.repository

import android.content.Context
import app.rendavan.desktop.schema.MessageStateChange
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.data.model.MessageStateChangeProxy
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageStateChangeEntity
import com.brivirix.hd3.domain.entity.MessageStateChangeEntity.Companion.VALUE_UNCHANGED
import com.brivirix.hd3.domain.repository.MessageStateChangeRepository

/**
 * The read, follow-up flag, category and draft changes that the up-sync sends to the server
 * (MessageStateChange). A message waits with one row: its old values are those before its first
 * change, its new values the latest; what ends where it began has nothing left to send.
 */
class MessageStateChangeRepositoryImpl(
    private val database: RendaVanDatabase,
    private val domainFactory: DomainFactory
) : MessageStateChangeRepository {

    /**
     * A getter, not a stored value, so every call reads the database's current query object.
     */
    private val queries get() = database.messageStateChangeQueries

    private fun List<MessageStateChange>.proxies(): List<MessageStateChangeProxy> = map(::MessageStateChangeProxy)

    /**
     * Every reader starts from this account-wide list and filters it in memory, so all of them see
     * the same set of pending rows.
     */
    private fun pending(accountId: Long) = queries.selectPendingByAccountKey(accountId).executeAsList()

    override fun deleteByAccountId(accountId: Long) {
        queries.deleteByAccountKey(accountId)
    }

    /**
     * After every message of the mailbox was marked read on the server: their read changes have
     * nothing left to send, and a message that waits for nothing else leaves the queue.
     */
    override fun deleteUnreadState(accountId: Long, mailboxId: Long) {
        // This runs before the rows are read back, so the filter below already sees the settled
        // read values.
        queries.settleFlagRead(accountId, mailboxId)
        // Only rows of this mailbox whose proxy reports no change are removed; a message still
        // waiting for a flag or category change keeps its row.
        val settled = pending(accountId).filter { it.mailboxKey == mailboxId }.proxies().filterNot { it.hasChange }
        if (settled.isNotEmpty()) queries.deleteByMessageKeys(settled.map { it.messageId }, -1)
    }

    /**
     * Queues a change made on this device, to be called before the message row takes it: the
     * row's values then are the old ones. -1 (or null) means a value the change leaves as it is.
     */
    override fun addToMessageStateChange(
        mailboxType: Int, messageId: Long, flagReadValue: Int, flagFavoriteValue: Int, flagStartTime: Long,
        flagEndTime: Long, flagCompleteTime: Long, flagReminder: Long, category: String?, flagSubject: String?, flagType: String?
    ) {
        if (!MailboxEntity.isSyncableType(mailboxType)) return
        val message = domainFactory.messageRepository.getMessage(messageId) ?: return
        // The row's read flag as 1 or 0; because this runs before the message takes the change, it
        // is the old value.
        val oldRead = if (message.flagRead) 1L else 0L
        // Only the first row is used, since a message waits with a single row.
        val waiting = queries.selectByMessageKey(messageId).executeAsList().firstOrNull()
        if (waiting == null) {
            // Old values come from the message row and new values from the arguments, with an
            // unchanged read or favorite falling back to the old value. For example, a read
            // message marked unread gives old 1 and new 0. A null category keeps the message's
            // categories. Flag subject, type and the four times are stored as passed, -1 included.
            queries.insert(MessageStateChange(
                0, messageId, message.serverId, message.accountKey, message.mailboxKey, 0,
                oldRead, if (flagReadValue == VALUE_UNCHANGED) oldRead else flagReadValue.toLong(),
                message.flagFavorite.toLong(),
                if (flagFavoriteValue == VALUE_UNCHANGED) message.flagFavorite.toLong() else flagFavoriteValue.toLong(),
                message.flagSubject, flagSubject, message.flagType, flagType, flagStartTime, flagEndTime, flagCompleteTime,
                flagReminder, message.categories, category ?: message.categories, 0, null, 0
            ))
        } else {
            // The old values written by the first insert stay untouched and only the new values
            // move; an unchanged argument keeps what is waiting. Marking unread (old 1, new 0) and
            // then read again leaves old 1 and new 1. Draft flags and file reference carry over as
            // they are.
            queries.updateNewValues(
                if (flagReadValue == VALUE_UNCHANGED) waiting.newFlagRead else flagReadValue.toLong(),
                if (flagFavoriteValue == VALUE_UNCHANGED) waiting.newFlagFavorite else flagFavoriteValue.toLong(),
                flagSubject ?: waiting.newFlagSubject, flagType ?: waiting.newFlagType,
                flagStartTime.takeIf { it != VALUE_UNCHANGED.toLong() } ?: waiting.flagStartTime,
                flagEndTime.takeIf { it != VALUE_UNCHANGED.toLong() } ?: waiting.flagDueTime,
                flagCompleteTime.takeIf { it != VALUE_UNCHANGED.toLong() } ?: waiting.flagCompleteTime,
                flagReminder.takeIf { it != VALUE_UNCHANGED.toLong() } ?: waiting.flagReminder,
                category ?: waiting.newCategory, waiting.draftFlags, waiting.fileReference, waiting._id
            )
        }
    }

    /**
     * Queues a changed draft: [flags] bit 1 a changed draft, bit 2 a change of its default
     * properties only; [fileReference] names an attachment file removed from it.
     */
    override fun addToMessageStateChange(messageId: Long, flags: Int, fileReference: String?) {
        // A message that no longer exists queues nothing.
        val message = domainFactory.messageRepository.getMessage(messageId) ?: return
        val waiting = queries.selectByMessageKey(messageId).executeAsList().firstOrNull()
        if (waiting == null) {
            val read = if (message.flagRead) 1L else 0L
            // Old and new read, favorite and categories are equal, new subject and type are null
            // and the times are -1, so only the draft flags and the file reference carry this
            // change.
            queries.insert(MessageStateChange(
                0, messageId, message.serverId, message.accountKey, message.mailboxKey, 0, read, read,
                message.flagFavorite.toLong(), message.flagFavorite.toLong(), message.flagSubject, null, message.flagType, null,
                -1, -1, -1, -1, message.categories, message.categories, flags.toLong(), fileReference, 0
            ))
        } else {
            // References pile up one per line: waiting "a" plus "b" gives "a\nb". When both are
            // null the joined string is empty and is stored as null.
            val files = listOfNotNull(waiting.fileReference, fileReference).joinToString("\n").ifEmpty { null }
            // Flags are ORed so that a later change cannot clear an earlier bit: a changed draft
            // (1) followed by a default-property change (2) waits as 3.
            queries.updateNewValues(
                waiting.newFlagRead, waiting.newFlagFavorite, waiting.newFlagSubject, waiting.newFlagType, waiting.flagStartTime,
                waiting.flagDueTime, waiting.flagCompleteTime, waiting.flagReminder, waiting.newCategory,
                waiting.draftFlags or flags.toLong(), files, waiting._id
            )
        }
    }

    override fun getLastId(account: AccountEntity): Long = queries.selectMaxId(account.id).executeAsOne()

    /**
     * Filters on the proxy's hasChange only, with no kind of change left out.
     */
    override fun getPeekChange(account: AccountEntity): List<MessageStateChangeEntity>? =
        pending(account.id).proxies().filter { it.hasChange }

    /**
     * Unfiltered: this includes messages whose change has come back to where it began.
     */
    override fun getRemoteMessageIds(accountId: Long): List<Long> = pending(accountId).map { it.messageKey }

    /**
     * The waiting changes of these messages, leaving out the kinds of change the caller cannot
     * send.
     */
    override fun getPeekChange(
        accountId: Long, messageIds: Set<Long>, ignoreFavorites: Boolean, ignoreCategory: Boolean, ignoreFlagSubjectType: Boolean
    ): List<MessageStateChangeEntity>? =
        pending(accountId).filter { it.messageKey in messageIds }.proxies().filter { it.sends(ignoreFavorites, ignoreCategory, ignoreFlagSubjectType) }

    /**
     * A read change and either draft bit always count. Favorite, category and flag subject/type
     * count only when the caller does not ignore them. A row whose only change is its category is
     * therefore left out when ignoreCategory is true, and it stays queued.
     */
    private fun MessageStateChangeProxy.sends(ignoreFavorites: Boolean, ignoreCategory: Boolean, ignoreFlagSubjectType: Boolean) =
        newFlagRead != VALUE_UNCHANGED || isDraftChanged || isDraftDefaultPropertyOnlyChanged ||
            (!ignoreFavorites && newFlagFavorite != VALUE_UNCHANGED) || (!ignoreCategory && newCategory != null) ||
            (!ignoreFlagSubjectType && (isFlagSubjectChanged || isFlagTypeChanged))

    override fun getChange(context: Context, accountId: Long, ignoreFavorites: Boolean, ignoreCategory: Boolean, ignoreFlagSubjectType: Boolean): List<MessageStateChangeEntity>? =
        pending(accountId).proxies().filter { it.sends(ignoreFavorites, ignoreCategory, ignoreFlagSubjectType) }

    /**
     * Narrowed to one mailbox and the given messages, then kept when the proxy's hasChange is
     * true.
     */
    override fun getPeekChange(accountId: Long, mailboxId: Long, protocolVersion: Double, messageIds: Set<Long>): List<MessageStateChangeEntity>? =
        pending(accountId).filter { it.mailboxKey == mailboxId && it.messageKey in messageIds }.proxies().filter { it.hasChange }

    override fun getPeekChange(accountId: Long, mailboxId: Long, ignoreFavorites: Boolean, ignoreCategory: Boolean, ignoreFlagSubjectType: Boolean): List<MessageStateChangeEntity>? =
        pending(accountId).filter { it.mailboxKey == mailboxId }.proxies().filter { it.sends(ignoreFavorites, ignoreCategory, ignoreFlagSubjectType) }

    override fun upsyncRequestForMessages(items: LongArray) {
        queries.requeue(items.toList())
    }

    /**
     * Only the first size entries are used; the array can be longer than what was sent.
     */
    override fun upsyncRetry(items: LongArray, size: Int) {
        queries.incrementTryCount(items.take(size))
    }

    override fun upsyncSuccessful(items: LongArray, size: Int, limitedId: Long) {
        // Like upsyncRetry, this uses only the first size entries, and passes limitedId through to
        // the delete.
        queries.deleteByMessageKeys(items.take(size), limitedId)
    }
}
