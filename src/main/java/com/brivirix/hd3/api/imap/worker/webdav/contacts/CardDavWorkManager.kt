/*
 * Connects CardDAV contact sync for one mailbox to the generic WorkerManager, which holds the
 * context, notifier, account, mailbox, adapter and factory that these overrides pass on. It
 * supplies exactly one up-sync worker and one down-sync worker.
 */
package com.brivirix.hd3.api.imap.worker.webdav.contacts

import android.content.Context
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.imap.job.AbstractSyncJob
import com.brivirix.hd3.api.imap.worker.DownSyncWorker
import com.brivirix.hd3.api.imap.worker.UpSyncWorker
import com.brivirix.hd3.api.imap.worker.WorkerManager
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity

class CardDavWorkManager(
    context: Context,
    notifier: CommandNotifier,
    account: AccountEntity,
    config: AbstractSyncJob.Config,
    mailbox: MailboxEntity,
    adapter: BaseJobSyncAdapter,
    domainFactory:DomainFactory
) : WorkerManager(context, notifier, account, config, mailbox, adapter, domainFactory) {
    /**
     * Each call builds a new one-element list. The new CardDavUpSyncWorker resolves its credential
     * and syncer in its constructor, so an account without a DAV credential fails here.
     */
    override fun createUpSyncWorker(): List<UpSyncWorker> {
        return listOf(
            CardDavUpSyncWorker(
                context,
                notifier,
                account,
                mailbox,
                adapter,
                domainFactory
            )
        )
    }

    /**
     * The down-sync worker needs no context or notifier. Each call returns a new instance with its
     * own resource manager.
     */
    override fun createDownSyncWorker(): DownSyncWorker {
        return CardDavDownSyncWorker(
            account,
            mailbox,
            adapter,
            domainFactory,
        )
    }
}
