/*
 * Picks the Gmail workers for one mailbox sync. Up sync always gets a GmailUpSyncWorker. Down sync
 * depends on the config and stored page tokens: a partial sync, a full sync, or a
 * GmailPrimaryDownSyncWorker that wraps two full syncs. Each worker is built from the same gmail
 * client, account, mailbox, adapter and the mailbox reference loaded when this manager is
 * constructed.
 */
package com.brivirix.hd3.api.gsuite.worker.email

import android.content.Context
import android.text.TextUtils
import com.google.api.services.gmail.Gmail
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.job.AbstractSyncJob
import com.brivirix.hd3.api.gsuite.worker.DownSyncWorker
import com.brivirix.hd3.api.gsuite.worker.UpSyncWorker
import com.brivirix.hd3.api.gsuite.worker.WorkerManager
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity

class GmailWorkManager(
    context: Context,
    notifier: CommandNotifier,
    private val gmail: Gmail,
    account: AccountEntity,
    config: AbstractSyncJob.Config,
    mailbox: MailboxEntity,
    adapter: BaseJobSyncAdapter,
    domainFactory: DomainFactory
) : WorkerManager(context, notifier, account, config, mailbox, adapter, domainFactory) {

    /**
     * Loaded once, when the manager is constructed, and handed to every worker it creates, so all
     * of them share the same mailbox reference.
     */
    private val mailboxes = domainFactory.mailboxRepository.getMailboxReference(account.id, true)

    override fun createUpSyncWorker(): UpSyncWorker {
        return GmailUpSyncWorker(context, notifier, gmail, account, mailbox, mailboxes, adapter, domainFactory)
    }

    /**
     * With partialSync set, a load-more request still gets a full sync for config.extraType,
     * because only GmailFullDownSyncWorker receives config.isLoadMore; otherwise the partial delta
     * worker is used.
     */
    override fun createDownSyncWorker(partialSync: Boolean): DownSyncWorker {
        if (partialSync) {
            return if (config.isLoadMore) {
                createFullSync(config.extraType, -1)
            } else {
                createPartialSync()
            }
        }

        val accountRepository = domainFactory.accountRepository
        val mailboxRepository = domainFactory.mailboxRepository

        val isPrimary = accountRepository.isUsePrimary(account)
        // the stored page token is only looked up for primary accounts
        val token = if (isPrimary) mailboxRepository.getNextPageToken(account, mailbox, 21) else null

        // All five tests must pass to split the sync. For example, a primary account whose mailbox
        // has type 0, extraType 0, and no token in either the repository or the entity gets two
        // workers; any stored token or a positive extraType falls through to a single full sync.
        if (isPrimary
            && TextUtils.isEmpty(token)
            && TextUtils.isEmpty(mailbox.nextPageToken)
            && config.extraType <= 0
            && mailbox.type == 0
        ) {
            // The first worker syncs category 21 with maxMessageCount -1. The second syncs
            // config.extraType with maxMessageCount 10, and both are wrapped by
            // GmailPrimaryDownSyncWorker.
            val worker = createFullSync(21, -1)
            val otherWorker = createFullSync(config.extraType, 10)
            return GmailPrimaryDownSyncWorker(worker, otherWorker)
        }

        return createFullSync(config.extraType, -1)
    }

    private fun createPartialSync(): GmailPartialDownSyncWorker {
        return GmailPartialDownSyncWorker(gmail, account, mailbox, mailboxes, adapter, config.windowSize, config.extraType, notifier, domainFactory)
    }

    /**
     * The window size and load-more flag always come from config; only the category and the
     * message cap differ between callers.
     */
    private fun createFullSync(category: Int, maxMessageCount: Int): GmailFullDownSyncWorker {
        return GmailFullDownSyncWorker(gmail, account, mailbox, mailboxes, adapter, config.windowSize, config.isLoadMore, category, maxMessageCount, notifier, domainFactory)
    }
}
