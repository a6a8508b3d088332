/*
 * Runs one ImapIdleTask per account, kept in a concurrent map keyed by account id; this map is the
 * only state that handleWork and the idle callbacks share. handleWork either removes and
 * force-stops tasks, or walks all accounts and starts a task where none is running. Each task
 * reports back to this worker through IdleCallback, and idleDone can ask the IMAP push job creator
 * for a delayed wake-up.
 */
package com.brivirix.hd3.engine.worker

import android.content.Context
import android.os.Bundle
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.imap.ImapIdle
import com.brivirix.hd3.api.imap.ImapIdleTask
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.EasIntents
import com.brivirix.hd3.domain.engine.EngineWorker
import com.brivirix.hd3.domain.entity.consts.MailboxType
import java.util.concurrent.ConcurrentHashMap

/**
 * IMAP push: keeps an IDLE on the inbox of each IMAP account. STOP_SYNC_ENGINE ends the IDLE of
 * EXTRA_ACCOUNT_ID (of every account when none is given); any other action starts the IDLEs that
 * are not running. An IDLE that ends asking to be scheduled again wakes this worker up later.
 */
class ImapPushWorker(
    private val context: Context,
    private val factory: DomainFactory,
) : EngineWorker, ImapIdleTask.IdleCallback {
    /**
     * Holds the task last started for each account; a task stays in the map after it stops until
     * the next start pass replaces it or a stop removes it.
     */
    private val tasks = ConcurrentHashMap<Long, ImapIdleTask>()

    override suspend fun handleWork(action: String, extra: Bundle) {
        // A missing id reads as -1, so any value of 0 or below means every account.
        val accountId = extra.getLong(EasIntents.Extra.ACCOUNT_ID, -1L)
        if (action == EasIntents.Action.STOP_SYNC_ENGINE) {
            // The values are copied before the map is cleared, so each removed task is still
            // force-stopped.
            val stopped = if (accountId > 0) listOfNotNull(tasks.remove(accountId)) else tasks.values.toList().also { tasks.clear() }
            stopped.forEach { it.forceStop(context) }
            return
        }
        for (account in factory.accountRepository.accounts) {
            // Accounts whose isPersonalProtocolType is false are skipped. A task counts as running
            // only when its isStopped is false: an account with no task, or with a stopped one,
            // gets a fresh task that replaces the old map entry.
            if (!account.isPersonalProtocolType() || tasks[account.id]?.isStopped == false) {
                continue
            }
            // An account without an inbox mailbox gets no IDLE.
            val inbox = factory.mailboxRepository.getMailboxByAccountIdAndType(account.id, MailboxType.TYPE_INBOX) ?: continue
            val task = ImapIdleTask(context, factory, account, account.createSystemAccount(), inbox, this)
            tasks[account.id] = task
            task.start()
        }
    }

    override fun idleSuccess(accountId: Long) {
        LogTimber.tag(TAG, accountId).d("idle round done")
    }

    override fun idleDone(idle: ImapIdle, status: Int, schedule: Boolean) {
        LogTimber.tag(TAG, idle.accountId).i("idle done: %d, schedule again: %b", status, schedule)
        // Only an IDLE that asks to be scheduled again leads to a wake-up, after
        // RETRY_INTERVAL_SEC seconds; otherwise nothing is queued here.
        if (schedule) {
            factory.jobWorkerManager.getImapPushJobCreator().pushWakeUp(RETRY_INTERVAL_SEC)
        }
    }

    companion object {
        private const val TAG = "ImapPush"

        /** How long an IDLE that ended waits before it is started again. */
        private const val RETRY_INTERVAL_SEC = 60
    }
}
