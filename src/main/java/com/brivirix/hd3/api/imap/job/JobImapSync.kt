/*
 * Chooses which worker manager runs a sync for an IMAP account, based on the adapter's collection
 * name. Calendar goes to CalDAV, contacts to CardDAV and notes to the IMAP notes manager.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context

import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.imap.worker.WorkerManager
import com.brivirix.hd3.api.imap.worker.notes.ImapNotesWorkManager
import com.brivirix.hd3.api.imap.worker.webdav.calendar.CalDavWorkManager
import com.brivirix.hd3.api.imap.worker.webdav.contacts.CardDavWorkManager
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity

class JobImapSync(context: Context, notifier: CommandNotifier, factory: DomainFactory,
                  adapter: BaseJobSyncAdapter, mailbox: MailboxEntity,
                  config: AbstractSyncJob.Config
) : AbstractSyncJob(context, notifier, factory, adapter, mailbox, config) {

    /**
     * Names are compared without regard to case, so "Calendar" and "CALENDAR" both reach
     * CalDavWorkManager. Each manager is built from the same context, notifier, account, config,
     * mailbox, adapter and factory.
     */
    override fun createWorkManager(config: AbstractSyncJob.Config, account: AccountEntity, mailbox: MailboxEntity, adapter: BaseJobSyncAdapter): WorkerManager {
        return when {
            // The email and tasks collections, and any name not matched, throw
            // NPDebug.shouldNotBeHere() instead of returning a manager. Callers must therefore
            // route only calendar, contacts or notes collections here.
            adapter.collectionName.equals("email", ignoreCase = true) -> {
                throw NPDebug.shouldNotBeHere()
            }
            adapter.collectionName.equals("calendar", ignoreCase = true) -> {
                CalDavWorkManager(context, notifier, account, config, mailbox, adapter, domainFactory)
            }
            adapter.collectionName.equals("contacts", ignoreCase = true) -> {
                CardDavWorkManager(context, notifier, account, config, mailbox, adapter, domainFactory)
            }
            adapter.collectionName.equals("tasks", ignoreCase = true) -> {
                throw NPDebug.shouldNotBeHere()
            }
            adapter.collectionName.equals("notes", ignoreCase = true) -> {
                ImapNotesWorkManager(context, notifier, account, config, mailbox, adapter, domainFactory)
            }
            else -> {
                throw NPDebug.shouldNotBeHere()
            }
        }
    }
}
