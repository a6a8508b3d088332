/*
 * Creates the upload and download workers for a notes mailbox synced through Gmail. Each worker
 * gets the shared account, mailbox, adapter and domain factory. Only the download workers receive
 * the Gmail client.
 */
package com.brivirix.hd3.api.gsuite.worker.notes

import android.content.Context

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

class GoogleNotesWorkManager(
    context: Context,
    notifier: CommandNotifier,
    val gmail: Gmail,
    account: AccountEntity,
    config: AbstractSyncJob.Config,
    mailbox: MailboxEntity,
    adapter: BaseJobSyncAdapter,
    domainFactory: DomainFactory
) : WorkerManager(context, notifier, account, config, mailbox, adapter, domainFactory) {

    /**
     * The upload worker takes the context and notifier rather than the Gmail client.
     */
    override fun createUpSyncWorker(): UpSyncWorker {
        return GoogleNotesUpSyncWorker(
            context, notifier, account, mailbox, adapter, domainFactory
        )
    }

    /**
     * When partialSync is true, the history-based incremental worker is used; otherwise the full
     * GoogleNotesDownSyncWorker is used.
     */
    override fun createDownSyncWorker(partialSync: Boolean): DownSyncWorker {
        return if (partialSync) {
            createPartialSync()
        } else {
            createFullSync()
        }
    }

    private fun createPartialSync(): GoogleNotesPartialDownSyncWorker {
        return GoogleNotesPartialDownSyncWorker(
            gmail, account, mailbox, adapter, domainFactory
        )
    }

    private fun createFullSync(): GoogleNotesDownSyncWorker {
        return GoogleNotesDownSyncWorker(
            gmail, account, mailbox, adapter, domainFactory
        )
    }
}
