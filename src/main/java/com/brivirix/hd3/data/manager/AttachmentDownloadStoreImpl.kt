/*
 * Each call runs the download on the caller's thread. It resolves the attachment, its account and
 * engine, then claims the id in a shared set. Next it asks the Processing hook to begin with a
 * stop handle, and only then calls the engine. The finally block releases the claim and calls
 * endProcessing on every path after the claim, including when beginProcessing refused.
 * isDownloading is therefore true only while a call is inside that block.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.manager.AttachmentDownloadStore
import com.brivirix.hd3.domain.service.IEmailServiceCallback
import java.util.Collections

/**
 * Downloads one attachment through its account's engine, reporting the engine's progress to the
 * caller; an attachment being downloaded is not started again.
 */
class AttachmentDownloadStoreImpl(private val domainFactory: DomainFactory) : AttachmentDownloadStore {

    /**
     * A synchronized set, because calls for different attachments can run on different threads;
     * add is the atomic check-and-claim.
     */
    private val downloading: MutableSet<Long> = Collections.synchronizedSet(mutableSetOf())

    override fun loadAttachment(
        attachmentId: Long,
        commandAlarm: CommandAlarm,
        background: Boolean,
        callback: AttachmentDownloadStore.LoadCallback,
        processing: AttachmentDownloadStore.Processing
    ) {
        val attachment = domainFactory.attachmentRepository.getAttachment(attachmentId) ?: return
        val account = domainFactory.accountRepository.getAccount(attachment.accountKey) ?: return
        val engine = domainFactory.getOrCreateEngine(account)
        val stop = object : AttachmentDownloadStore.LoadAttachment {
            override fun stop() = engine.nxStopAttachmentLoading(attachmentId)
        }
        // A second call for an id that is already downloading returns without any callback.
        if (!downloading.add(attachmentId)) return
        try {
            if (!processing.beginProcessing(attachmentId, stop)) return
            engine.loadAttachment(object : IEmailServiceCallback {
                override fun loadAttachmentStatus(attachmentId: Long, messageId: Long, accountId: Long, statusCode: Int, progress: Int) {
                    // The engine reports the attachment id first and the message id second; the
                    // store's callback takes them in reverse order, with the attachment's size in
                    // place of the account id.
                    callback.loadAttachmentStatus(messageId, attachmentId, attachment.size, statusCode, progress)
                }
            }, attachmentId, !background)
        } finally {
            downloading.remove(attachmentId)
            processing.endProcessing(attachmentId)
        }
    }

    override fun isDownloading(attachmentId: Long): Boolean = attachmentId in downloading
}
