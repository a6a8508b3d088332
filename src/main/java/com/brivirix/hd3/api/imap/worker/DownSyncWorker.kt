/*
 * Declares the base for workers whose suspending sync returns a nullable Int and may throw I/O,
 * IMAP response or sync-range errors.
 */
package com.brivirix.hd3.api.imap.worker

import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.imap.exception.ImapResponseException
import com.brivirix.hd3.domain.exception.SyncRangeChangeException
import java.io.IOException

abstract class DownSyncWorker(
    val logTree: LogTimberTree
) {
    @Throws(IOException::class, ImapResponseException::class, SyncRangeChangeException::class)
    abstract suspend fun sync(): Int?
}
