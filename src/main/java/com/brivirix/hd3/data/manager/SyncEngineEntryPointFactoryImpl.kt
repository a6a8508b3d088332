/*
 * Turns sync requests for an account into engine work. The top-level requestSync writes the
 * mailbox ids into the extras as a count plus one indexed entry per id, then hands them to a
 * RequestCommandHandler. EntryPointer methods either take that path with mailboxes looked up by
 * kind, or pass a bundle straight to the sync job creator. The job creator is fetched from the job
 * worker manager on each use rather than held.
 */
package com.brivirix.hd3.data.manager

import android.os.Bundle
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.EasIntents
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.MailboxSyncFrom
import com.brivirix.hd3.domain.manager.SyncEngineEntryPointFactory
import com.brivirix.hd3.domain.manager.SyncEngineEntryPointer
import com.brivirix.hd3.engine.service.RequestCommandHandler

/**
 * Queues a sync of the mailboxes, one command a mailbox, and runs the account's pending sync; the
 * folder list is synced first when no mailbox is given.
 */
internal fun requestSync(
    factory: DomainFactory,
    account: android.accounts.Account,
    mailboxKind: Int,
    mailboxIds: List<Long>,
    extras: Bundle = Bundle(),
) {
    // The caller's bundle is written into, so a passed bundle comes back holding these keys; for
    // ids [7, 9] it gets count 2, with 7 under index 0's key and 9 under index 1's.
    extras.putInt(MailboxEntity.SYNC_EXTRA_MAILBOX_COUNT, mailboxIds.size)
    mailboxIds.forEachIndexed { index, id -> extras.putLong(MailboxEntity.formatMailboxIdExtra(index), id) }
    if (mailboxIds.isEmpty()) {
        extras.putBoolean(EasIntents.Extra.EXTRA_FOLDER_SYNC, true)
    }
    RequestCommandHandler(account, 0, 0, factory).beginProcessing(extras, mailboxKind)
}

/**
 * Where a sync of an account enters the engine: a request for mailboxes queues one command a
 * mailbox through [RequestCommandHandler], which hands the account's pending sync to the job
 * creator.
 */
class SyncEngineEntryPointFactoryImpl(private val factory: DomainFactory) : SyncEngineEntryPointFactory {

    override fun create(account: AccountEntity): SyncEngineEntryPointer = EntryPointer(account)

    override fun create(accountId: Long, account: android.accounts.Account): SyncEngineEntryPointer =
        EntryPointer(factory.accountRepository.getAccount(accountId))

    private inner class EntryPointer(private val account: AccountEntity) : SyncEngineEntryPointer {
        // Built once per pointer, so every request made through one pointer uses the same system
        // account.
        private val androidAccount = account.createSystemAccount()
        // A getter, so each use asks the job worker manager again instead of keeping one creator.
        private val syncJobCreator get() = factory.jobWorkerManager.getSyncJobCreator()

        // Ids of the account's mailboxes of that kind, as the repository returns them for sync.
        private fun mailboxIds(mailboxKind: Int): List<Long> =
            factory.mailboxRepository.getMailboxesForSyncAndMailboxKind(account.id, mailboxKind).map { it.id }

        private fun request(mailboxKind: Int, mailboxIds: List<Long>, extras: Bundle = Bundle()) =
            requestSync(factory, androidAccount, mailboxKind, mailboxIds, extras)

        // Queues every syncable mailbox of the kind, with both the manual flag and the manual
        // sync-from value set.
        override fun startSync(mailboxKind: Int, log: String?) =
            request(mailboxKind, mailboxIds(mailboxKind), Bundle().apply {
                putBoolean(MailboxEntity.SYNC_EXTRAS_MANUAL, true)
                putString(EasIntents.Extra.SYNC_FROM, MailboxSyncFrom.SYNC_FROM_MANUAL)
            })

        // The cancel comes before the new pending sync; both go by the account id, which is also
        // the sync job's key.
        override fun restart() {
            syncJobCreator.cancelSync(account.id)
            syncPending()
        }

        // Folder sync is asked for together with the account-only flag, which per the command
        // manager's rule keeps the queued items out of this run.
        override fun startFolderRefresh() =
            syncJobCreator.syncPending(account, Bundle().apply {
                putBoolean(EasIntents.Extra.EXTRA_FOLDER_SYNC, true)
                putBoolean(MailboxEntity.SYNC_EXTRA_ACCOUNT_ONLY, true)
            })

        override fun syncPending() = syncJobCreator.syncPending(account)

        // A null list means every syncable mailbox of the kind; an empty list is used as given,
        // and requestSync then turns it into a folder sync.
        override fun syncPending(mailboxes: List<Long>?, mailboxKind: Int) =
            request(mailboxKind, mailboxes ?: mailboxIds(mailboxKind))

        override fun syncPending(mailboxKind: Int, extras: Bundle) = syncJobCreator.syncPending(androidAccount, mailboxKind, extras)

        override fun syncPending(accountSync: Boolean) =
            syncJobCreator.syncPending(account, Bundle().apply { putBoolean(MailboxEntity.SYNC_EXTRA_ACCOUNT_SYNC, accountSync) })

        override fun startAccountSync(mailboxKind: Int) =
            request(mailboxKind, mailboxIds(mailboxKind), Bundle().apply { putBoolean(MailboxEntity.SYNC_EXTRA_ACCOUNT_SYNC, true) })

        // With folderSync false nothing is added, so the folder list is synced only when the kind
        // has no syncable mailboxes.
        override fun startAllSync(mailboxKind: Int, folderSync: Boolean, log: String?) =
            request(mailboxKind, mailboxIds(mailboxKind), Bundle().apply {
                if (folderSync) putBoolean(EasIntents.Extra.EXTRA_FOLDER_SYNC, true)
            })

        /**
         * Syncs the mailboxes of the kinds from the start: their sync keys are cleared first.
         */
        override fun resync(mailboxKind: List<Int>) = mailboxKind.forEach { kind ->
            val mailboxes = factory.mailboxRepository.getMailboxesForSyncAndMailboxKind(account.id, kind)
            // Keys are cleared before the request is queued, so the queued commands start from an
            // empty key; a kind with no mailboxes clears nothing and becomes a folder sync
            // request.
            mailboxes.forEach(factory.mailboxRepository::clearSyncKey)
            request(kind, mailboxes.map { it.id })
        }

        override fun syncPending(extras: Bundle) = syncJobCreator.syncPending(account, extras)

        override fun syncImapPending(mailboxKind: Int, schedule: Boolean) =
            syncJobCreator.syncPending(account, Bundle().apply {
                putInt(EasIntents.Extra.KIND_MAILBOX, mailboxKind)
                putBoolean(EasIntents.Extra.EXTRA_SCHEDULE, schedule)
            })

        override fun syncEnterApp(kind: Int) = request(kind, mailboxIds(kind))

        override fun parallelSync(mailboxKind: Int) = syncJobCreator.parallelSync(account, mailboxKind)
    }
}
