/*
 * Supplies the Google Calendar up-sync and down-sync workers to WorkerManager, which holds the
 * shared context, notifier, account, config, mailbox, adapter and domain factory. The Calendar
 * client is kept here only for the down-sync worker.
 */
package com.brivirix.hd3.api.gsuite.worker.calendar

import android.content.Context

import com.google.api.services.calendar.Calendar
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.job.AbstractSyncJob
import com.brivirix.hd3.api.gsuite.worker.DownSyncWorker
import com.brivirix.hd3.api.gsuite.worker.UpSyncWorker
import com.brivirix.hd3.api.gsuite.worker.WorkerManager
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity

class GoogleCalendarWorkManager(
    context: Context,
    notifier: CommandNotifier,
    private val calendar: Calendar,
    account: AccountEntity,
    config: AbstractSyncJob.Config,
    mailbox: MailboxEntity,
    adapter: BaseJobSyncAdapter,
    domainFactory: DomainFactory
) : WorkerManager(context, notifier, account, config, mailbox, adapter, domainFactory) {

    /**
     * The up-sync worker works through jobs and so takes no Calendar client.
     */
    override fun createUpSyncWorker(): UpSyncWorker = GoogleCalendarUpSyncWorker(
            context,
            notifier,
            account,
            mailbox,
            adapter,
            domainFactory
    )

    /**
     * Passes the configured window size along with the Calendar client.
     */
    override fun createDownSyncWorker(partialSync: Boolean): DownSyncWorker = GoogleCalendarDownSyncWorker(
        calendar,
        account,
        mailbox,
        adapter,
        config.windowSize,
        domainFactory
    )

}
