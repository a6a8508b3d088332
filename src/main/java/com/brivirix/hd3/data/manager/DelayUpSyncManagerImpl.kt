/*
 * Debounces upward sync per account. Each request queues the mailbox's pending command at once,
 * then replaces any waiting job for the account with a new coroutine that waits and runs the
 * pending sync, so only the last request in a burst reaches syncPending.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.manager.DelayUpSyncManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * Sends local changes to the server a little later: the mailbox's sync is queued at once, and the
 * account's sync runs after [DELAY_MILLIS] (at once for a quick sync), so that the changes made
 * meanwhile go up together.
 */
class DelayUpSyncManagerImpl(private val factory: DomainFactory) : DelayUpSyncManager {
    /**
     * SupervisorJob keeps one failed sync from cancelling the scope and the other accounts'
     * waiting jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds at most one waiting job per account id.
     */
    private val pending = ConcurrentHashMap<Long, Job>()

    override fun requestSync(account: AccountEntity, delaySync: Boolean, quickSync: Boolean, accountId: Long, mailboxId: Long) {
        factory.mailboxRepository.getMailbox(mailboxId)?.let(factory.easCommandRepository::enqueueIfNeed)
        val delayMillis = if (delaySync && !quickSync) DELAY_MILLIS else 0
        // Cancelling the earlier job restarts the wait: requests at 0 s, 1 s and 2 s sync once, at
        // 5 s, which is 3 s after the last one.
        pending.remove(accountId)?.cancel()
        pending[accountId] = scope.launch {
            delay(delayMillis)
            factory.jobWorkerManager.getSyncJobCreator().syncPending(account)
        }
    }

    override fun requestSync(accountId: Long, mailboxId: Long) {
        val account = factory.accountRepository.getAccount(accountId) ?: return
        requestSync(account, true, false, accountId, mailboxId)
    }

    companion object {
        const val DELAY_MILLIS = 3_000L
    }
}
