/*
 * Serves as the front door for the app's sync requests. Each method either builds an entry pointer
 * for the account and calls it, or goes straight to the job creator. The private request helper
 * builds a system account and a mailbox list for the shared requestSync. The job creator and the
 * entry pointers are both obtained from the domain factory on each call, so nothing is held
 * between requests.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import android.os.Bundle
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.EasIntents
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.AccountProtocolType
import com.brivirix.hd3.domain.manager.SyncServiceManager

/**
 * The sync requests of the app's other parts, each handed to the engine's entry point or job
 * creator.
 */
class SyncServiceManagerImpl(
    private val context: Context,
    private val factory: DomainFactory,
) : SyncServiceManager {
    private val syncJobCreator get() = factory.jobWorkerManager.getSyncJobCreator()

    private fun entryPoint(account: AccountEntity) = factory.syncEngineEntryPointFactory.create(account)

    override fun sendMail(accountId: Long, msgId: Long) = syncJobCreator.sendMail(context, accountId, msgId)

    override fun syncPending(account: AccountEntity) = entryPoint(account).syncPending()

    override fun syncPending(account: AccountEntity, mailboxKind: Int) = entryPoint(account).syncPending(null, mailboxKind)

    /**
     * Queues a sync of the mailboxes, of the kind of the first.
     */
    private fun request(androidAccount: android.accounts.Account, mailboxIds: List<Long>, extras: Bundle = Bundle()) {
        // The kind comes from the first id that resolves to a stored mailbox, and unknown ids are
        // skipped; when none resolves, an empty list included, kind 1 is used.
        val mailboxKind = mailboxIds.firstNotNullOfOrNull(factory.mailboxRepository::getMailbox)
            ?.let { MailboxEntity.getKindMailbox(it.type) } ?: 1
        requestSync(factory, androidAccount, mailboxKind, mailboxIds, extras)
    }

    override fun requestSyncForMailboxes(accountName: String, accountType: Int, mailboxIds: List<Long>) =
        request(android.accounts.Account(accountName, AccountProtocolType.getAccountManagerType(accountType)), mailboxIds)

    override fun requestSyncForMailbox(emailAddress: String, protocolType: Int, mailboxId: Long) =
        requestSyncForMailboxes(emailAddress, protocolType, listOf(mailboxId))

    override fun syncPendingFolderSyncOnly(account: AccountEntity) = entryPoint(account).startFolderRefresh()

    /**
     * Queues the first sync of the account's mailboxes to sync, once its folder list is in.
     */
    override fun requestFirstSyncItems(account: AccountEntity) {
        // Mailboxes of every kind go into one request, so the whole request takes the kind of the
        // first mailbox that resolves.
        request(account.createSystemAccount(), factory.mailboxRepository.getMailboxesForSync(account.id).map { it.id })
    }

    override fun requestSyncItem(account: AccountEntity, mailboxKind: Int, syncFrom: String) =
        request(account.createSystemAccount(), factory.mailboxRepository.getMailboxesForSyncAndMailboxKind(account.id, mailboxKind).map { it.id },
            Bundle().apply { putString(EasIntents.Extra.SYNC_FROM, syncFrom) })

    /**
     * The authorities of the kinds (mail, calendar, contacts, tasks, notes) that the account has
     * mailboxes of.
     */
    override fun getSyncableMailboxKinds(account: AccountEntity): Set<String> =
        (1..5).filter { factory.mailboxRepository.hasMailboxByMailboxKind(account, it) }
            .map(MailboxEntity::getAuthorityWithMailboxKind).toSet()

    override fun syncImapPending(account: AccountEntity, schedule: Boolean) = entryPoint(account).syncImapPending(-1, schedule)

    override fun directSyncPending(account: AccountEntity) = syncJobCreator.directSyncPending(account.createSystemAccount())
}
