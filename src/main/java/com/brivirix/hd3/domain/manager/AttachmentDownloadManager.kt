/*
 * Manages a queue of attachment downloads. Callers start and stop monitoring, report flag changes,
 * query or cancel queued attachments by id, and suspend while waiting for a list.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AttachmentEntity

interface AttachmentDownloadManager {
    fun initMonitor()

    fun watchdogAlarm()
    fun terminate()
    fun attachmentChanged(attachmentId: Long, flags: Int)

    fun hasPendingAttachments(): Boolean

    fun autoDownloadRequested(enable: Boolean)

    val queueSize: Int

    suspend fun waitingDownloadAll(attachments: List<AttachmentEntity>): Boolean

    fun cancelQueuedAttachment(attachmentId: Long): Boolean

    fun isAttachmentQueued(attachmentId: Long): Boolean
}
