/*
 * Declares storage for pending read, favorite, flag and category changes to messages, per account
 * and mailbox. Several getPeekChange overloads filter by message ids, mailbox or protocol version,
 * or skip favorites, categories and flag subject or type. Separate upsync methods mark arrays of
 * items for request, retry or success.
 */
package com.brivirix.hd3.domain.repository

import android.content.Context

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MessageStateChangeEntity

interface MessageStateChangeRepository {

    fun deleteByAccountId(accountId: Long)

    fun deleteUnreadState(accountId: Long, mailboxId: Long)

    /**
     * Detailed overload that carries the read and favorite values, the flag start, end, completion
     * and reminder times, and nullable category, subject and type strings.
     */
    fun addToMessageStateChange(mailboxType: Int, messageId: Long, flagReadValue: Int, flagFavoriteValue: Int,
                                      flagStartTime: Long, flagEndTime: Long, flagCompleteTime: Long,
                                      flagReminder: Long, category: String?, flagSubject: String?,
                                      flagType: String?)

    /**
     * Shorter overload that takes one combined flags Int and a nullable file reference instead of
     * the separate flag fields.
     */
    fun addToMessageStateChange(messageId: Long, flags: Int, fileReference: String?)

    fun getLastId(account: AccountEntity): Long

    /**
     * This overload and the others return nullable lists, so callers must handle null separately
     * from an empty list.
     */
    fun getPeekChange(account: AccountEntity): List<MessageStateChangeEntity>?

    fun getRemoteMessageIds(accountId: Long): List<Long>

    fun getPeekChange(accountId: Long, messageIds: Set<Long>, ignoreFavorites: Boolean,
                              ignoreCategory: Boolean, ignoreFlagSubjectType: Boolean): List<MessageStateChangeEntity>?

    fun getChange(context: Context, accountId: Long, ignoreFavorites: Boolean, ignoreCategory: Boolean,
                  ignoreFlagSubjectType: Boolean): List<MessageStateChangeEntity>?

    fun upsyncRequestForMessages(items: LongArray)

    fun upsyncRetry(items: LongArray, size: Int)

    /**
     * limitedId defaults to -1L when it is omitted.
     */
    fun upsyncSuccessful(items: LongArray, size: Int, limitedId: Long = -1L)

    fun getPeekChange(accountId: Long, mailboxId: Long, protocolVersion: Double, messageIds: Set<Long>): List<MessageStateChangeEntity>?

    fun getPeekChange(accountId: Long, mailboxId: Long, ignoreFavorites: Boolean, ignoreCategory: Boolean, ignoreFlagSubjectType: Boolean): List<MessageStateChangeEntity>?

}
