/*
 * Gives the shared WorkerManager its contact-specific workers. Both workers are built from the
 * manager's context, notifier, account, mailbox, adapter and domain factory. Only the down-sync
 * worker also receives the People service and the configured window size.
 */
package com.brivirix.hd3.api.gsuite.worker.contacts

import android.content.Context

import com.google.api.services.people.v1.PeopleService
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.job.AbstractSyncJob
import com.brivirix.hd3.api.gsuite.worker.DownSyncWorker
import com.brivirix.hd3.api.gsuite.worker.UpSyncWorker
import com.brivirix.hd3.api.gsuite.worker.WorkerManager
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity

class GoogleContactWorkManager(
    context: Context,
    notifier: CommandNotifier,
    private val service: PeopleService,
    account: AccountEntity,
    config: AbstractSyncJob.Config,
    mailbox: MailboxEntity,
    adapter: BaseJobSyncAdapter,
    domainFactory: DomainFactory
) : WorkerManager(context, notifier, account, config, mailbox, adapter, domainFactory) {

    /**
     * The up-sync worker gets no PeopleService; its jobs are built from the context, notifier,
     * mailbox and factory.
     */
    override fun createUpSyncWorker(): UpSyncWorker {
        return GoogleContactUpSyncWorker(context, notifier, account, mailbox, adapter, domainFactory)
    }

    /**
     * The worker is constructed the same way regardless of partialSync, using config.windowSize as
     * its batch size.
     */
    override fun createDownSyncWorker(partialSync: Boolean): DownSyncWorker {
        return GoogleContactDownSyncWorker(
            context, notifier, service, account, mailbox, adapter, config.windowSize, domainFactory
        )
    }
}
