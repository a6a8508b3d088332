/*
 * Abstract factory that holds one mailbox's sync dependencies for subclasses, which build the
 * upload and download workers for that mailbox.
 */
package com.brivirix.hd3.api.gsuite.worker

import android.content.Context

import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.job.AbstractSyncJob
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity

abstract class WorkerManager(
    protected val context: Context,
    protected val notifier: CommandNotifier,
    protected val account: AccountEntity,
    protected val config: AbstractSyncJob.Config,
    protected val mailbox: MailboxEntity,
    protected val adapter: BaseJobSyncAdapter,
    protected val domainFactory: DomainFactory
) {
    abstract fun createUpSyncWorker(): UpSyncWorker

    /**
     * partialSync is passed on so the subclass can choose the kind of download worker; its effect
     * depends on the implementation.
     */
    abstract fun createDownSyncWorker(partialSync: Boolean): DownSyncWorker
}
