/*
 * Base for workers that pull server changes down; subclasses implement sync, which may return
 * null.
 */
package com.brivirix.hd3.api.gsuite.worker

import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.gsuite.exception.GmailFolderReloadException
import com.brivirix.hd3.api.gsuite.exception.GmailPartialFailedException
import com.brivirix.hd3.api.gsuite.exception.GoogleInvalidSyncKey
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.domain.exception.SyncRangeChangeException

import java.io.IOException

abstract class DownSyncWorker(val logTree: LogTimberTree) {
    /**
     * Lets Java callers see the checked failures a sync may raise, from I/O errors through an
     * invalid sync key or a changed sync range.
     */
    @Throws(
        IOException::class,
        GoogleResponseException::class,
        GmailFolderReloadException::class,
        GmailPartialFailedException::class,
        GoogleInvalidSyncKey::class,
        SyncRangeChangeException::class
    )
    abstract suspend fun sync(): Int?
}
