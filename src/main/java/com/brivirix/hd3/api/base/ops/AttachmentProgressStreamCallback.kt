/*
 * Download progress arrives as cumulative byte counts through onProgress. Each count is turned
 * into a whole percent and forwarded only when the percent changes. end closes the series with
 * 100, and isInterrupted just asks the supplied lambda.
 */
package com.brivirix.hd3.api.base.ops

import com.brivirix.hd3.api.base.http.NxProgressStreamCallback
import com.brivirix.hd3.domain.entity.AttachmentEntity

/**
 * Turns the bytes of an attachment download into a percentage of the attachment's size and
 * reports each new percentage once.
 */
class AttachmentProgressStreamCallback(
    private val attachment: AttachmentEntity,
    private val onProgress: (AttachmentEntity, Int) -> Unit,
    private val interrupted: () -> Boolean
) : NxProgressStreamCallback {

    private var lastPercent = -1

    override fun onProgress(bytesWritten: Long) {
        val size = attachment.size
        // The percent of size is an integer capped at 100: 500 of 2000 bytes gives 25, and 2500
        // gives 100. A size of 0 or less always gives 0. Because lastPercent starts at -1, the
        // first call always reports.
        val percent = if (size > 0) (bytesWritten * 100 / size).coerceAtMost(100).toInt() else 0
        if (percent != lastPercent) {
            lastPercent = percent
            onProgress(attachment, percent)
        }
    }

    override fun isInterrupted(): Boolean = interrupted()

    /** The attachment is saved: reports 100 unless the bytes already did. */
    override fun end() {
        if (lastPercent != 100) {
            lastPercent = 100
            onProgress(attachment, 100)
        }
    }
}
