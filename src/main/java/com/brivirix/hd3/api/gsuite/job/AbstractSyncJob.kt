/*
 * Runs one sync pass for a single mailbox collection. The shared Config is resized for the
 * collection, and a subclass-supplied WorkerManager builds the workers. An optional up-sync worker
 * runs first, then a down-sync worker whose failures become retries, a folder reload or status
 * codes. GoogleJsonResponseException passes through unchanged, and other unhandled exceptions are
 * wrapped in GoogleResponseException. A finally block resets the mailbox sync status to 0 on every
 * exit.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GmailFolderReloadException
import com.brivirix.hd3.api.gsuite.exception.GmailPartialFailedException
import com.brivirix.hd3.api.gsuite.exception.GoogleInvalidSyncKey
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.worker.WorkerManager
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.exception.SyncRangeChangeException
import com.brivirix.hd3.domain.status.EmailServiceStatus
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException
import java.io.IOException

abstract class AbstractSyncJob(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory,
    private val adapter: BaseJobSyncAdapter,
    private val mailbox: MailboxEntity,
    private val config: Config) : AbstractJob(context, notifier, factory) {
    private val klass: String

    init {
        klass = adapter.collectionName
    }

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, IOException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        // build changes the stored Config in place and returns that same object, so windowSize is
        // recomputed on every run.
        val config = config.build(klass)
        val workManager = createWorkManager(config, account, mailbox, adapter)

        var result: Int? = 0
        try {

            // A null worker skips up sync, and result stays 0.
            workManager.createUpSyncWorker()?.let {
                result = try {
                    it.sync()
                } catch (e: GoogleJsonResponseException) {
                    throw e
                } catch (e: Exception) {
                    throw GoogleResponseException(e)
                }

                // Returning here still runs the finally block, but adapter.cleanup is not called
                // on this path.
                if (config.isUpSyncOnly) {
                    return result ?: 0
                }
            }

            // There are many exceptions in down sync.

            result = try {
                // The first attempt passes true. GmailPartialFailedException leads to one retry
                // with false, logged as a full sync. Exceptions thrown by that retry reach the
                // outer catch clauses.
                try {
                    // Try to down sync with been downloaded size.
                    workManager.createDownSyncWorker(true).sync()
                } catch (e: GmailPartialFailedException) {
                    LogTimber.tag(TAG, account.id).i("full sync")
                    workManager.createDownSyncWorker(false).sync()
                } catch (e: GoogleInvalidSyncKey) {
                    // reset database and full sync.
                    adapter.wipeAndInitSyncKey()
                    // The retry runs after the sync key is wiped, and its failures are handled by
                    // the outer catch clauses.
                    workManager.createDownSyncWorker(false).sync()
                }
            } catch (e: GoogleJsonResponseException) {
                // This is caught before the generic Exception clause so the exception is rethrown
                // unwrapped.
                throw e
            } catch (e: GmailFolderReloadException) {
                LogTimber.tag(TAG, account.id).i("reload folder list : %s", mailbox.displayName)
                adapter.reloadFolderList(account)
                // A folder reload is reported as a status result rather than an error.
                EmailServiceStatus.RELOAD_FOLDER_LIST
            } catch (e: SyncRangeChangeException) {
                e.printStackTrace()
                val m = e.mailbox
                // Only mailboxes whose kind is 2 are expected here, and any other kind throws.
                if (MailboxEntity.getKindMailbox(m.type) != 2) {
                    throw NPDebug.shouldNotBeHere()
                }

                // The lookback is set on the entity and persisted, and then the result becomes 3.
                m.lastSyncLookback = account.calendarInterval
                mMailboxRepository.updateLastSyncLookback(m, account.calendarInterval)
                3
            } catch (e: Exception) {
                throw GoogleResponseException(e)
            }


            // cleanup is told whether the adapter reports more data and whether the down sync
            // returned 0.
            adapter.cleanup(false, isMoreAvailable, result == 0)
        } finally {
            // This runs after success, after the up-sync-only return and after any thrown
            // exception.
            mMailboxRepository.updateSyncStatus(mailbox, 0)
        }

        return result ?: 0
    }

    protected abstract fun createWorkManager(
            config: Config,
            account: AccountEntity,
            mailbox: MailboxEntity,
            adapter: BaseJobSyncAdapter): WorkerManager

    val isLooping: Boolean
        get() = false

    fun getErrorDetails(): String? {
        return null
    }

    val isMoreAvailable: Boolean
        get() {
            val moreAvailable = adapter.moreAvailable
            // A null moreAvailable counts as false.
            return moreAvailable != null && moreAvailable.moreAvailable
        }

    class Config(var windowSize: Int,
                 windowSizeVariable: Int,
                 val bodyType: Int,
                 private val isLimited: Boolean,
                 val isLoadMore: Boolean,
                 val extraType: Int,
                 val isUpSyncOnly: Boolean) {
        private val increaseWindowSize: Int

        init {
            // increaseWindowSize is only compared with MAX_WINDOW_SIZE and printed. For example,
            // 51 gives 510, which stays below 512, while 52 gives 520 and triggers the cap.
            increaseWindowSize = windowSizeVariable * WINDOW_SIZE_CONSTANT
        }

        /**
         * windowSize starts at 20. It becomes 512 if increaseWindowSize is at least 512, otherwise
         * 10 for "Calendar" in any case. isLimited overrides everything to 1. A null klassName
         * leaves it at 20.
         */
        fun build(klassName: String?): Config {
            // change to default.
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

        override fun toString(): String {
            val sb = StringBuffer()
            sb.append("Config[")
            sb.append("WSZ:").append(windowSize).append(",")
            sb.append("WSZINC:").append(increaseWindowSize).append(",")
            sb.append("BT:").append(bodyType).append(",")
            sb.append("LIMMITED:").append(isLimited)
            sb.append("]")
            return sb.toString()
        }

        companion object {
            private val WINDOW_SIZE_CONSTANT = 10
            private val DEFAULT_WINDOW_SIZE = 20
        }
    }

    companion object {
        const val MAX_SYNC_SIZE_WHEN_EMPTY_CHANGE = 15
        const val MAX_WINDOW_SIZE_VARIABLE = 15
        const val MAX_WINDOW_SIZE = 512
        private val TAG = "SyncJob"
    }
}
