/*
 * Each round is a job launched through JobWorkerManagerImpl under the key "ews:account:mailbox",
 * and it wakes the engine worker for that mailbox; a polling round launches the next one after
 * each wake-up. The keys map records which keys belong to which account, so the rounds of one
 * account, or of all accounts, can be cancelled.
 */
package com.brivirix.hd3.data.manager

import android.os.Bundle
import com.brivirix.hd3.domain.EasIntents
import com.brivirix.hd3.domain.engine.EngineWorker
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.manager.EwsJobCreator
import java.util.concurrent.ConcurrentHashMap

/**
 * Queues the engine's EWS scheduler: the rounds that sync an EWS mailbox, once after a delay or
 * again at each polling interval; a push subscription starts as a round now.
 */
class EwsJobCreatorImpl(
    private val worker: EngineWorker,
    private val jobs: JobWorkerManagerImpl,
) : EwsJobCreator {
    /** The keys of the rounds queued, by account id. */
    private val keys = ConcurrentHashMap<Long, MutableSet<String>>()

    private fun round(accountId: Long, mailboxId: Long, delayMillis: Long, intervalMillis: Long?) {
        // One key per mailbox, for example "ews:7:42" for account 7 and mailbox 42.
        val key = "ews:$accountId:$mailboxId"
        keys.getOrPut(accountId) { ConcurrentHashMap.newKeySet() }.add(key)
        val extra = Bundle().apply {
            putLong(EasIntents.Extra.ACCOUNT_ID, accountId)
            putLong(EasIntents.Extra.MAILBOX_ID, mailboxId)
        }
        // After delayMillis the worker gets a wake-up that carries the account and mailbox ids.
        jobs.launch(key, delayMillis) {
            worker.handleWork(EasIntents.Action.TRIGGER_WAKEUP, extra)
            // A polling round queues the next one after each wake-up: with 60 s polling the
            // wake-ups come about 60 s apart with no further request, while a one-off round stops
            // here.
            intervalMillis?.let { round(accountId, mailboxId, it, it) }
        }
    }

    /**
     * True when any recorded key is still scheduled in the job manager.
     */
    override fun hasEwsSchedule(): Boolean = keys.values.flatten().any(jobs::isScheduled)

    override fun requestEwsShutDown() = stopEwsAll()

    override fun requestEwsStopAccount(accountId: Long) = stopEwsByAccountId(accountId)

    override fun requestEwsStartPush(accountId: Long, mailboxId: Long, isSendRequestSync: Boolean, from: Int) =
        round(accountId, mailboxId, 0, null)

    override fun requestEwsStopMailbox(accountId: Long, mailboxId: Long) = stopEwsByMailboxId(accountId, mailboxId)

    override fun requestEwsSchedule(accountId: Long, mailboxId: Long, startInSec: Long, isGeniusPush: Boolean) =
        round(accountId, mailboxId, startInSec * 1000, null)

    override fun requestEwsStartPolling(accountId: Long, mailboxId: Long, intervalInSec: Long, isSendRequestSync: Boolean, from: Int) {
        // Stopping first clears any earlier rounds under the same key before polling starts.
        stopEwsByMailboxId(accountId, mailboxId)
        round(accountId, mailboxId, 0, intervalInSec * 1000)
    }

    /**
     * The account ids are copied first because stopEwsByAccountId removes entries from the map
     * during the loop.
     */
    override fun stopEwsAll() = keys.keys.toList().forEach(::stopEwsByAccountId)

    override fun stopEwsByAccountId(accountId: Long) {
        // Removing the account's set forgets all its keys, and each of their jobs is cancelled.
        keys.remove(accountId)?.forEach(jobs::cancel)
    }

    override fun stopEwsByMailboxId(accountId: Long, mailboxId: Long) {
        val key = "ews:$accountId:$mailboxId"
        keys[accountId]?.remove(key)
        jobs.cancel(key)
    }

    /**
     * Stops the mailbox's rounds when they are queued.
     */
    override fun stopIfNeed(accountId: Long, mailboxId: Long, startInSec: Long, isGeniusPush: Boolean) {
        if (jobs.isScheduled("ews:$accountId:$mailboxId")) {
            stopEwsByMailboxId(accountId, mailboxId)
        }
    }

    /**
     * Every wake-up uses one fixed key.
     */
    override fun requestEwsWakeUp(extra: Bundle) {
        jobs.launchWork("ewsWakeUp", worker, EasIntents.Action.TRIGGER_WAKEUP, extra)
    }

    override fun requestStartEwsPush(account: AccountEntity, mailboxId: Long, isSendRequestSync: Boolean, from: Int) =
        requestEwsStartPush(account.id, mailboxId, isSendRequestSync, from)
}
