package com.brivirix.hd3.api.gsuite.worker.email

import com.brivirix.hd3.api.gsuite.worker.DownSyncWorker

/**
 * Down sync - Primary mailbox, runs the primary worker, then the inbox worker if one is set.
 */
class GmailPrimaryDownSyncWorker(
    private val primaryWork: DownSyncWorker,
    private val inboxWork: DownSyncWorker?
): DownSyncWorker(primaryWork.logTree) {

    /**
     * Runs the primary worker and the inbox worker, if set, and returns the sum of their change counts.
     */
    override suspend fun sync(): Int {
        var count = primaryWork.sync() ?: 0
        inboxWork?.let { count += it.sync() ?: 0 }
        return count
    }
}
