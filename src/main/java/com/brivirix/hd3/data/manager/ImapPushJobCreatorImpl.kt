/*
 * All work runs through JobWorkerManagerImpl under two keys. Starts and stops share one key; the
 * timed wake-up has its own, so it can be cancelled or replaced without touching start and stop
 * work. Each call gives the worker's handleWork an action and a Bundle of extras.
 */
package com.brivirix.hd3.data.manager

import android.os.Bundle
import com.brivirix.hd3.domain.EasIntents
import com.brivirix.hd3.domain.engine.EngineWorker
import com.brivirix.hd3.domain.manager.ImapPushJobCreator

/**
 * Queues the engine's IMAP push worker: starting the IDLEs, stopping one account's or all, and
 * waking the worker up later to start again the IDLEs that ended.
 */
class ImapPushJobCreatorImpl(
    private val worker: EngineWorker,
    private val jobs: JobWorkerManagerImpl,
) : ImapPushJobCreator {

    override fun pushStart() {
        // A start carries no extras.
        jobs.launchWork(PUSH_KEY, worker, EasIntents.Action.START_SYNC_ENGINE, Bundle())
    }

    override fun pushStop(accountId: Long) {
        jobs.launchWork(PUSH_KEY, worker, EasIntents.Action.STOP_SYNC_ENGINE,
            Bundle().apply { putLong(EasIntents.Extra.ACCOUNT_ID, accountId) })
    }

    /**
     * With updateCurrent true, any waiting wake-up is always replaced.
     */
    override fun pushWakeUp(nextIntervalSec: Int) = scheduleImapJob(nextIntervalSec, true, "wake up")

    override fun cancelPushWakeUp() {
        jobs.cancel(WAKE_UP_KEY)
    }

    override fun scheduleImapCancelAllJob() {
        cancelPushWakeUp()
        // A waiting wake-up is cancelled before the stop is queued. The stop's Bundle carries no
        // account id, unlike pushStop's.
        jobs.launchWork(PUSH_KEY, worker, EasIntents.Action.STOP_SYNC_ENGINE, Bundle())
    }

    /**
     * Wakes the worker up in nextIntervalSec; a wake-up already waiting is replaced only with
     * updateCurrent.
     */
    override fun scheduleImapJob(nextIntervalSec: Int, updateCurrent: Boolean, reason: String) {
        // Without updateCurrent, an active wake-up is kept and this call does nothing.
        if (!updateCurrent && jobs.isScheduled(WAKE_UP_KEY)) {
            return
        }
        // The old wake-up is cancelled before the new one is queued, so at most one is waiting.
        // Seconds become milliseconds: 300 gives 300000.
        cancelPushWakeUp()
        jobs.launchWork(WAKE_UP_KEY, worker, EasIntents.Action.TRIGGER_WAKEUP,
            Bundle().apply { putString(EasIntents.Extra.EXTRA_TAG, reason) }, nextIntervalSec * 1000L)
    }

    companion object {
        private const val PUSH_KEY = "imapPush"
        private const val WAKE_UP_KEY = "imapPushWakeUp"
    }
}
