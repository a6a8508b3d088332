/*
 * Keeps the queue in a state flow of id-to-priority entries, which callers and waiters can
 * observe. A single coroutine worker drains that queue, highest priority first. Every path that
 * adds work calls startWorker afterwards. The worker removes each entry once its load ends,
 * whether it succeeded or not, and that removal is what releases waitingDownloadAll. startWorker
 * and the worker's pick of the next entry share this object's lock, so a worker that finds the
 * queue empty and exits cannot miss an entry added at the same moment.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AttachmentDownloadPriority
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.manager.AttachmentDownloadManager
import com.brivirix.hd3.domain.service.IEmailServiceCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The queue of attachments to download: one worker loads them one after another, those asked for
 * on screen first, then those of mail to send, then the rest (only while automatic download is
 * on), each through its account's engine.
 */
class AttachmentDownloadManagerImpl(private val factory: DomainFactory) : AttachmentDownloadManager {
    /**
     * SupervisorJob keeps a failed worker from cancelling the scope, so startWorker can launch
     * again later.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The queued attachment ids, with their download priority. */
    private val queue = MutableStateFlow<Map<Long, AttachmentDownloadPriority>>(emptyMap())
    /**
     * Null or inactive means no worker is running. Only startWorker assigns a job, and the worker
     * sets this back to null under the lock when it finds nothing to do.
     */
    private var worker: Job? = null

    @Volatile
    private var autoDownload = true

    private val callback = IEmailServiceCallback { attachmentId, messageId, accountId, statusCode, progress ->
        LogTimber.tag(TAG, accountId).d("attachment %d of message %d: status %d, %d%%", attachmentId, messageId, statusCode, progress)
    }

    override fun initMonitor() = startWorker()

    override fun watchdogAlarm() = startWorker()

    override fun terminate() {
        // A cancelled job is no longer active, so a later startWorker launches a fresh worker even
        // though this field still holds the old one. Clearing the queue also releases any
        // waitingDownloadAll callers.
        worker?.cancel()
        queue.value = emptyMap()
    }

    override fun attachmentChanged(attachmentId: Long, flags: Int) {
        val attachment = factory.attachmentRepository.getAttachment(attachmentId)
        val priority = attachment?.getDownloadPriority() ?: AttachmentDownloadPriority.None
        // The id is dropped instead of queued when the attachment is gone, is already stored, or
        // is a background download while automatic download is off.
        if (attachment == null || attachment.isPresentLocally() ||
            (priority == AttachmentDownloadPriority.Background && !autoDownload)) {
            cancelQueuedAttachment(attachmentId)
            return
        }
        // Map plus replaces the priority of an id that is already queued but keeps its place in
        // iteration order.
        queue.update { it + (attachmentId to priority) }
        startWorker()
    }

    override fun hasPendingAttachments(): Boolean = queue.value.isNotEmpty()

    override fun autoDownloadRequested(enable: Boolean) {
        autoDownload = enable
        if (!enable) {
            // Only background entries are dropped. Turning the setting on again does not bring
            // them back; only a later attachmentChanged does.
            queue.update { q -> q.filterValues { it != AttachmentDownloadPriority.Background } }
        }
    }

    override val queueSize: Int
        get() = queue.value.size

    /**
     * Queues the attachments and waits until they are all loaded; true when each is now stored
     * locally.
     */
    override suspend fun waitingDownloadAll(attachments: List<AttachmentEntity>): Boolean {
        val ids = attachments.map { it.id }.toSet()
        // Forces these ids to Foreground, raising any that were queued lower.
        queue.update { q -> q + ids.associateWith { AttachmentDownloadPriority.Foreground } }
        startWorker()
        // Suspends until none of the ids is queued, whether each was loaded, failed, cancelled or
        // cleared by terminate. An empty list returns at once and yields true.
        queue.first { q -> q.keys.none(ids::contains) }
        // Leaving the queue does not mean loaded, so success is checked against storage.
        return ids.all { factory.attachmentRepository.getAttachment(it)?.isPresentLocally() == true }
    }

    override fun cancelQueuedAttachment(attachmentId: Long): Boolean {
        // Read before the update, so the result tells whether the id was queued just before its
        // removal.
        val queued = isAttachmentQueued(attachmentId)
        queue.update { it - attachmentId }
        return queued
    }

    override fun isAttachmentQueued(attachmentId: Long): Boolean = queue.value.containsKey(attachmentId)

    @Synchronized
    private fun startWorker() {
        if (worker?.isActive == true || queue.value.isEmpty()) {
            return
        }
        worker = scope.launch {
            while (true) {
                val (attachmentId, priority) = synchronized(this@AttachmentDownloadManagerImpl) {
                    // Picks the highest priority value. Among equal values, maxByOrNull takes the
                    // first in the map's insertion order, so ties go oldest first. Setting worker
                    // to null inside the lock that startWorker also holds means an entry added
                    // after this check finds no worker and starts one.
                    queue.value.maxByOrNull { it.value.value }?.toPair().also { if (it == null) worker = null }
                } ?: break
                try {
                    load(attachmentId, priority)
                } catch (e: Exception) {
                    LogTimber.tag(TAG).e(e, "attachment %d not loaded", attachmentId)
                }
                queue.update { it - attachmentId }
            }
        }
    }

    private fun load(attachmentId: Long, priority: AttachmentDownloadPriority) {
        // A missing attachment or account ends the load quietly; the worker still removes the
        // entry afterwards.
        val attachment = factory.attachmentRepository.getAttachment(attachmentId) ?: return
        val account = factory.accountRepository.getAccount(attachment.accountKey) ?: return
        factory.getOrCreateEngine(account).loadAttachment(callback, attachmentId, priority == AttachmentDownloadPriority.Foreground)
    }

    companion object {
        private const val TAG = "AttachmentDownload"
    }
}
