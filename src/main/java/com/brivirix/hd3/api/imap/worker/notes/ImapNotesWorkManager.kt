/*
 * Supplies WorkerManager with the notes-specific IMAP workers: one up-sync worker and one
 * down-sync worker, each built from the context, notifier, account, mailbox, adapter and domain
 * factory that the base class holds.
 */
package com.brivirix.hd3.api.imap.worker.notes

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

class ImapNotesWorkManager(
    context: Context,
    notifier: CommandNotifier,
    account: AccountEntity,
    config: AbstractSyncJob.Config,
    mailbox: MailboxEntity,
    adapter: BaseJobSyncAdapter,
    domainFactory: DomainFactory) : WorkerManager(context, notifier, account, config, mailbox, adapter, domainFactory) {

    /**
     * Returns a single-element list, so notes changes are uploaded by exactly one
     * ImapNotesUpSyncWorker.
     */
    override fun createUpSyncWorker(): List<UpSyncWorker> {
        return listOf(ImapNotesUpSyncWorker(context, notifier, account, mailbox, adapter, domainFactory))
    }

    /**
     * Builds a new down-sync worker on each call; the worker needs no context or notifier.
     */
    override fun createDownSyncWorker(): DownSyncWorker {
        return ImapNotesDownSyncWorker(account, mailbox, adapter, domainFactory)
    }
}
