/*
 * Runs a Google sync for one mailbox by picking the worker that matches the adapter's collection.
 * createWorkManager compares the adapter's collection name and builds the matching Google worker
 * around an API client created for the given account. Every worker gets the same context,
 * notifier, config, mailbox, adapter and domain factory; only the worker class and its API client
 * differ.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.worker.WorkerManager
import com.brivirix.hd3.api.gsuite.worker.calendar.GoogleCalendarWorkManager
import com.brivirix.hd3.api.gsuite.worker.contacts.GoogleContactWorkManager
import com.brivirix.hd3.api.gsuite.worker.email.GmailWorkManager
import com.brivirix.hd3.api.gsuite.worker.notes.GoogleNotesWorkManager
import com.brivirix.hd3.api.gsuite.worker.tasks.GoogleTasksWorkManager
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity

class GmailSyncJob(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory,
    adapter: BaseJobSyncAdapter,
    mailbox: MailboxEntity,
    config: AbstractSyncJob.Config
) : AbstractSyncJob(context, notifier, factory, adapter, mailbox, config) {

    override fun createWorkManager(
        config: Config,
        account: AccountEntity,
        mailbox: MailboxEntity,
        adapter: BaseJobSyncAdapter
    ): WorkerManager {

        // A collection name matching none of the five branches reaches the else branch and throws
        // the result of NPDebug.shouldNotBeHere().
        return when {
            // Names are compared ignoring case, so "Email" or "EMAIL" also selects the Gmail
            // worker; branches are tried top to bottom.
            adapter.collectionName.equals("email", true) -> {
                GmailWorkManager(
                    mContext,
                    mNotifier,
                    createGmail(account),
                    account,
                    config,
                    mailbox,
                    adapter,
                    mDomainFactory
                )
            }
            adapter.collectionName.equals("calendar", true) -> {
                GoogleCalendarWorkManager(
                    mContext,
                    mNotifier,
                    createCalendar(account),
                    account,
                    config,
                    mailbox,
                    adapter,
                    mDomainFactory
                )
            }
            adapter.collectionName.equals("contacts", true) -> {
                GoogleContactWorkManager(
                    mContext,
                    mNotifier,
                    createPeople(account),
                    account,
                    config,
                    mailbox,
                    adapter,
                    mDomainFactory
                )
            }
            adapter.collectionName.equals("tasks", true) -> {
                GoogleTasksWorkManager(
                    mContext,
                    mNotifier,
                    createTask(account),
                    account,
                    config,
                    mailbox,
                    adapter,
                    mDomainFactory
                )
            }
            // Notes are served through a Gmail client, the same kind of client the email branch
            // uses, not a separate notes client.
            adapter.collectionName.equals("notes", true) -> {
                GoogleNotesWorkManager(
                    mContext,
                    mNotifier,
                    createGmail(account),
                    account,
                    config,
                    mailbox,
                    adapter,
                    mDomainFactory
                )
            }
            else -> throw NPDebug.shouldNotBeHere()
        }
    }
}
