package com.brivirix.hd3.api.gsuite.worker.email

import com.brivirix.hd3.api.gsuite.worker.DownSyncWorker

/**
 * Down sync - Primary mailbox, runs the primary worker only.
 */
class GmailPrimaryDownSyncWorker(
    private val primaryWork: DownSyncWorker,
    inboxWork: DownSyncWorker?
): DownSyncWorker(primaryWork.logTree) {

    /**
     * Only the primary worker runs. Its result is dropped and 0 is returned.
     */
    override suspend fun sync(): Int {
        primaryWork.sync()
        return 0
    }
}
