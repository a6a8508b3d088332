/*
 * Base for Gmail down-sync workers. It holds the Gmail client, the account, the target mailbox,
 * the full mailbox list, the adapter, the window size and repositories taken from the domain
 * factory. Subclasses implement sync and share the date format and size constants.
 */
package com.brivirix.hd3.api.gsuite.worker.email

import com.google.api.services.gmail.Gmail
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.gsuite.exception.GmailFolderReloadException
import com.brivirix.hd3.api.gsuite.exception.GmailPartialFailedException
import com.brivirix.hd3.api.gsuite.exception.GoogleInvalidSyncKey
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.worker.DownSyncWorker
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

abstract class GmailBaseDownSyncWorker(
    protected val gmail: Gmail,
    protected val account: AccountEntity,
    protected val mailbox: MailboxEntity,
    protected val mailboxes: List<MailboxEntity>,
    protected val adapter: BaseJobSyncAdapter,
    protected val windowSize: Int,
    protected val factory: DomainFactory
) : DownSyncWorker(LogTimberTree("GoogleSync", account.id)) {

    /**
     * SimpleDateFormat is not thread-safe, and this instance belongs to one worker. Locale.US
     * keeps the year/month/day output in ASCII digits whatever the device locale.
     */
    protected val rangeDateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US)
    /**
     * Both repositories are read from the factory once, when the worker is constructed.
     */
    protected val messageRepo = factory.messageRepository
    protected val mailboxRepo = factory.mailboxRepository

    @Throws(
        GoogleResponseException::class,
        IOException::class,
        GmailPartialFailedException::class,
        GmailFolderReloadException::class,
        GoogleInvalidSyncKey::class
    )
    abstract override suspend fun sync(): Int

    /**
     * MAX_RESULT_SIZE is a Long, while the two window sizes are Int.
     */
    companion object {
        const val ADD_SYNC_WINDOW_SIZE = 10
        const val UPDATE_SYNC_WINDOW_SIZE = 50
        const val MAX_RESULT_SIZE = 25L
    }
}
