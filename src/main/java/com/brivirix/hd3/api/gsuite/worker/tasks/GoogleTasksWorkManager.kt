/*
 * Plugs task-specific sync workers into the generic WorkerManager, building each one from the
 * context, notifier, account, mailbox, adapter and domain factory that the manager holds.
 */
package com.brivirix.hd3.api.gsuite.worker.tasks

import android.content.Context

import com.google.api.services.tasks.Tasks
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.job.AbstractSyncJob
import com.brivirix.hd3.api.gsuite.worker.DownSyncWorker
import com.brivirix.hd3.api.gsuite.worker.UpSyncWorker
import com.brivirix.hd3.api.gsuite.worker.WorkerManager
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity

/**
 * The Tasks service is kept as a public property and passed only to the down-sync worker, while
 * every other constructor argument goes straight to WorkerManager.
 */
class GoogleTasksWorkManager constructor(
        context: Context,
        notifier: CommandNotifier,
        val service: Tasks,
        account: AccountEntity,
        config: AbstractSyncJob.Config,
        mailbox: MailboxEntity,
        adapter: BaseJobSyncAdapter,
        domainFactory: DomainFactory) : WorkerManager(context, notifier, account, config, mailbox, adapter, domainFactory) {

    /**
     * Built without the Tasks service, unlike the down-sync worker.
     */
    override fun createUpSyncWorker(): UpSyncWorker =
            GoogleTaskUpSyncWorker(context, notifier, account, mailbox, adapter, domainFactory)

    /**
     * The argument order differs from the up-sync worker's, with service, adapter and mailbox
     * coming before account.
     */
    override fun createDownSyncWorker(partialSync: Boolean): DownSyncWorker =
            GoogleTaskDownSyncWorker(context, service, adapter, mailbox, account, domainFactory)
}
