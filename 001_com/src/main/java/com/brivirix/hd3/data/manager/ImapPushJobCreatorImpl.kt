package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.engine.EngineWorker
import com.brivirix.hd3.domain.entity.consts.AccountProtocolType
import com.brivirix.hd3.domain.manager.ImapPushJobCreator

/**
 * IMAP push, polled: each IMAP account's inbox is synced at the account's sync interval.
 */
class ImapPushJobCreatorImpl(factory: DomainFactory, worker: EngineWorker, jobs: JobWorkerManagerImpl) :
    PollingPushJobCreator(factory, worker, jobs, AccountProtocolType.PROTOCOL_TYPE_PERSONAL), ImapPushJobCreator {

    override fun scheduleImapCancelAllJob() = cancelPushWakeUp()

    /**
     * The next round in nextIntervalSec; a round already waiting is moved only with updateCurrent.
     */
    override fun scheduleImapJob(nextIntervalSec: Int, updateCurrent: Boolean, reason: String) {
        if (updateCurrent) pushWakeUp(nextIntervalSec) else pushStart()
    }
}
