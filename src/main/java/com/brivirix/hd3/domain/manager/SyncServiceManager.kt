/*
 * Declares account-level sync requests: sending one message, pending sync for all or one mailbox
 * kind, sync of chosen mailboxes by account name or address with a type, folder-only and
 * first-item syncs, IMAP and direct pending syncs, and listing an account's syncable mailbox kinds
 * as strings.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity

interface SyncServiceManager {

    fun sendMail(accountId: Long, msgId: Long)

    fun syncPending(account: AccountEntity)

    fun syncPending(account: AccountEntity, mailboxKind: Int)

    fun requestSyncForMailboxes(accountName: String, accountType: Int, mailboxIds: List<Long>)

    fun requestSyncForMailbox(emailAddress: String, protocolType: Int, mailboxId: Long)

    fun syncPendingFolderSyncOnly(account: AccountEntity)

    fun requestFirstSyncItems(account: AccountEntity)

    fun requestSyncItem(account: AccountEntity, mailboxKind: Int, syncFrom: String)

    fun getSyncableMailboxKinds(account: AccountEntity): Set<String>

    fun syncImapPending(account: AccountEntity, schedule: Boolean)

    fun directSyncPending(account: AccountEntity)
}
