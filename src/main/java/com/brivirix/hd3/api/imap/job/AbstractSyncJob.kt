/*
 * Runs the up sync and then the down sync of one mailbox and folds their codes into one result. Up
 * workers give 0 or 2, and a changed sync range gives 3; maxOf keeps the highest code. Subclasses
 * supply the WorkerManager, and Config sizes the window for each collection on each run. The
 * mailbox's sync status is reset to 0 at the end, whether the run returns or throws.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.imap.exception.ImapResponseException
import com.brivirix.hd3.api.imap.worker.WorkerManager
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.exception.SyncRangeChangeException
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException
import java.io.IOException

/**
 * Syncs one mailbox (calendar, contacts or notes): every up-sync worker of the work manager runs
 * first, then its down-sync worker, then the adapter cleans up.
 */
abstract class AbstractSyncJob(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory,
    private val adapter: BaseJobSyncAdapter,
    private val mailbox: MailboxEntity,
    private val config: Config
) : AbstractJob(context, notifier, factory) {

    @Throws(ImapResponseException::class, AuthenticationFailedException::class, IOException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        // build changes this same Config and returns it, so each run starts from the default
        // window before the collection rules apply.
        val config = config.build(adapter.collectionName)
        val workManager = createWorkManager(config, account, mailbox, adapter)
        val mailboxRepository = domainFactory.mailboxRepository
        try {
            var result = 0
            // Up workers answer 0 or 2 (failure); a failure of any of them is kept.
            for (worker in workManager.createUpSyncWorker()) {
                result = maxOf(result, worker.sync())
            }
            // An up-sync-only run skips both the down sync and the cleanup; the finally block
            // still resets the sync status.
            if (config.isUpSyncOnly) {
                return result
            }

            result = maxOf(result, try {
                // A null result from the down worker counts as 0.
                workManager.createDownSyncWorker().sync() ?: 0
            } catch (e: SyncRangeChangeException) {
                // A changed range stores the account's calendar interval as the mailbox's new
                // lookback and yields 3, which outranks 2 in maxOf.
                LogTimber.tag(TAG, account.id).i("sync range changed : %s", mailbox.displayName)
                val m = e.mailbox
                m.lastSyncLookback = account.calendarInterval
                mailboxRepository.updateLastSyncLookback(m, account.calendarInterval)
                3
            })

            // The last argument is true only when both the up and the down sync returned 0.
            adapter.cleanup(false, isMoreAvailable, result == 0)
            return result
        } finally {
            // Runs even when a worker throws, so the mailbox is not left marked as syncing.
            mailboxRepository.updateSyncStatus(mailbox, 0)
        }
    }

    protected abstract fun createWorkManager(
        config: Config,
        account: AccountEntity,
        mailbox: MailboxEntity,
        adapter: BaseJobSyncAdapter
    ): WorkerManager

    /**
     * False when the adapter holds no moreAvailable element.
     */
    val isMoreAvailable: Boolean
        get() = adapter.moreAvailable?.moreAvailable == true

    /** The window of one sync request; build() resets it for the collection before each run. */
    class Config(
        var windowSize: Int,
        windowSizeVariable: Int,
        val bodyType: Int,
        private val isLimited: Boolean,
        val isLoadMore: Boolean,
        val extraType: Int,
        val isUpSyncOnly: Boolean
    ) {
        /**
         * Ten per unit of windowSizeVariable; it is only compared with MAX_WINDOW_SIZE.
         */
        private val increaseWindowSize = windowSizeVariable * WINDOW_SIZE_CONSTANT

        /**
         * Order matters: a large increase beats the calendar rule, and isLimited overrides both.
         * Variable 3 gives 30, so Calendar gets 10 and other collections 20; variable 52 gives
         * 520, so 512 even for Calendar; with isLimited the result is 1.
         */
        fun build(klassName: String?): Config {
            windowSize = DEFAULT_WINDOW_SIZE
            if (increaseWindowSize >= MAX_WINDOW_SIZE) {
                windowSize = MAX_WINDOW_SIZE
            } else if ("Calendar".equals(klassName, ignoreCase = true)) {
                windowSize = 10
            }
            if (isLimited) {
                windowSize = 1
            }
            return this
        }

        companion object {
            private const val WINDOW_SIZE_CONSTANT = 10
            private const val DEFAULT_WINDOW_SIZE = 20
        }
    }

    companion object {
        const val MAX_WINDOW_SIZE = 512
        private const val TAG = "SyncJob"
    }
}
