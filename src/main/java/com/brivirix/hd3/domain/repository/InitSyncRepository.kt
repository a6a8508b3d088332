/*
 * Extends the message sync contract with initial-sync members that work on lists of server ids per
 * account and mailbox. Any implementation must therefore also provide every MessageSyncRepository
 * member.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity

interface InitSyncRepository: MessageSyncRepository {
    fun enqueueRemoteItems(account: AccountEntity, mailboxId: Long, serverIds: List<String>): List<String>
    fun getSyncTargetServerIds(account: AccountEntity, mailboxId: Long, orderByDesc: Boolean): List<String>
    fun getLocalServerIds(account: AccountEntity, mailboxId: Long): List<String>
    /**
     * getSyncTargetCount is overloaded: one form counts for an account, and the other counts for a
     * given list of mailboxes.
     */
    fun getSyncTargetCount(account: AccountEntity): Int
    fun getSyncTargetCount(mailboxes: List<MailboxEntity>): Int
    fun hasSyncTargetServerIds(account: AccountEntity, mailboxId: Long): Boolean
    fun clearInitSyncItems(accountId: Long)
}
