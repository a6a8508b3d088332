/*
 * Runs one JobImapSync for the folder and adapts it to the handler interface. performSync builds a
 * fixed config and runs the job for the account. An ImapCommonException becomes a nonzero status,
 * and its cause's message is kept for getErrorDetails. Every count getter reads [adapter]'s
 * counters, so they mean something only after performSync. Rubus and attachment counts are always
 * 0, and this handler never asks for a new-mail notification.
 */
package com.brivirix.hd3.data.service.imap.sync

import android.content.Context
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.imap.exception.ImapCommonException
import com.brivirix.hd3.api.imap.job.AbstractSyncJob
import com.brivirix.hd3.api.imap.job.JobImapSync
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.engine.IMailboxSyncHandler

/**
 * Syncs a calendar, contact or notes folder of an IMAP account with JobImapSync (CalDAV, CardDAV
 * or IMAP notes by the adapter's collection): the local changes go up, the server's come down
 * through [adapter]. performSync returns the job's status, or the status of the failure that
 * ended it.
 */
class ImapDavMailboxSyncHandler(
    private val context: Context,
    private val factory: DomainFactory,
    private val account: AccountEntity,
    private val mailbox: MailboxEntity,
    private val adapter: BaseJobSyncAdapter,
) : IMailboxSyncHandler {
    /**
     * Null until a run fails. It is set only in the catch, and a later successful run leaves it as
     * it was.
     */
    private var errorDetails: String? = null

    override suspend fun performSync(): Int {
        // The same config is built on every run; of its arguments, only the window size and the
        // body type are named here.
        val config = AbstractSyncJob.Config(WINDOW_SIZE, 0, BODY_TYPE_TEXT, false, false, 0, false)
        return try {
            JobImapSync(context, CommandNotifier.NoNotifier, factory, adapter, mailbox, config).run(account)
        } catch (e: ImapCommonException) {
            errorDetails = e.cause?.message
            // A failure whose status is 0 would read as success, so 2 is returned in its place.
            e.statusCode.takeIf { it != 0 } ?: 2
        }
    }

    /**
     * The sum of the adapter's three counters, which the job fills while it runs.
     */
    override fun getTotalChangeCount(): Int = adapter.addCount + adapter.changeCount + adapter.deleteCount
    override fun getAddCount(): Int = adapter.addCount
    override fun getUpdateCount(): Int = adapter.changeCount
    override fun getDeleteCount(): Int = adapter.deleteCount
    override fun getRubusCount(): Int = 0
    override fun getAttachmentCount(): Int = 0
    override fun isNewMailNotify(): Boolean = false
    override fun getErrorDetails(): String? = errorDetails

    companion object {
        private const val WINDOW_SIZE = 20
        private const val BODY_TYPE_TEXT = 1
    }
}
