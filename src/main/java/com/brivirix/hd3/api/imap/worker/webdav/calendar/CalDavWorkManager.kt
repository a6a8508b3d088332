/*
 * Builds the sync workers for one calendar mailbox: two up-sync workers and one down-sync worker,
 * all over the same account and mailbox. Up-sync is set up twice. The first worker pairs the
 * regular adapter with the calendar repository. The second pairs an adapter from
 * createOnlineAdapter with the online calendar repository. They are returned in that order.
 * Down-sync uses only the regular adapter.
 */
package com.brivirix.hd3.api.imap.worker.webdav.calendar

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

class CalDavWorkManager(context: Context, notifier: CommandNotifier, account: AccountEntity, config: AbstractSyncJob.Config, mailbox: MailboxEntity, adapter: BaseJobSyncAdapter, domainFactory: DomainFactory) : WorkerManager(context, notifier, account, config, mailbox, adapter, domainFactory) {
    override fun createUpSyncWorker(): List<UpSyncWorker> {
        val worker = CalDavUpSyncWorker(context, notifier, account, mailbox, adapter, domainFactory.calendarRepository, domainFactory)
        // This worker differs from the first only in adapter and repository, so its event lookups,
        // restores and meeting-response lookups go to the online store.
        val onlineWorker = CalDavUpSyncWorker(context, notifier, account, mailbox, adapter.createOnlineAdapter(), domainFactory.onlineCalendarRepository, domainFactory)
        return listOf(worker, onlineWorker)
    }

    override fun createDownSyncWorker(): DownSyncWorker {
        return CalDavDownSyncWorker(account, mailbox, adapter, domainFactory)
    }
}
