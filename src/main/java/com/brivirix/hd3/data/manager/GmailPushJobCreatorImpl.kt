/*
 * Keeps one self-renewing delayed job per Gmail account in JobWorkerManagerImpl, under a key built
 * from the account id. Each job wakes the engine worker for its account and then schedules its
 * successor, so the chain runs until pushStop cancels that key.
 */
package com.brivirix.hd3.data.manager

import android.os.Bundle
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.EasIntents
import com.brivirix.hd3.domain.engine.EngineWorker
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.manager.GmailPushJobCreator

/**
 * Gmail push as polling: each Gmail account gets a worker round at its sync interval (minutes;
 * [DEFAULT_INTERVAL_MIN] when it has none), and each round queues the next.
 */
class GmailPushJobCreatorImpl(
    private val factory: DomainFactory,
    private val worker: EngineWorker,
    private val jobs: JobWorkerManagerImpl,
) : GmailPushJobCreator {

    private fun accounts(): List<AccountEntity> = factory.accountRepository.accounts.filter { it.isGmailProtocolType() }

    private fun key(accountId: Long) = "gmailPush:$accountId"

    private fun poll(account: AccountEntity, delayMillis: Long) {
        // The key is what isScheduled and cancel look up; a delay of 0 runs the first round at
        // once.
        jobs.launch(key(account.id), delayMillis) {
            worker.handleWork(EasIntents.Action.TRIGGER_WAKEUP, Bundle().apply { putLong(EasIntents.Extra.ACCOUNT_ID, account.id) })
            // Example: a syncInterval of 30 gives 1,800,000 ms until the next round; 0 or less
            // falls back to 15 minutes, which is 900,000 ms.
            val interval = if (account.syncInterval > 0) account.syncInterval else DEFAULT_INTERVAL_MIN
            poll(account, interval * 60_000L)
        }
    }

    /**
     * Accounts that already have a job are left alone, so calling this again does not start a
     * second chain.
     */
    override fun pushStart() = accounts().filterNot { jobs.isScheduled(key(it.id)) }.forEach { poll(it, 0) }

    override fun pushStop(accountId: Long) {
        jobs.cancel(key(accountId))
    }

    /**
     * Each chain is cancelled before it is restarted; nextIntervalSec 30 delays the first new
     * round by 30,000 ms.
     */
    override fun pushWakeUp(nextIntervalSec: Int) = accounts().forEach {
        pushStop(it.id)
        poll(it, nextIntervalSec * 1000L)
    }

    override fun cancelPushWakeUp() = accounts().forEach { pushStop(it.id) }

    companion object {
        const val DEFAULT_INTERVAL_MIN = 15
    }
}
