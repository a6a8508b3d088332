/*
 * Starts an attachment load with a callback for status and progress and a Processing gate.
 * LoadAttachment lets a load be stopped, and isDownloading queries its state by id.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.http.CommandAlarm

interface AttachmentDownloadStore {

    interface LoadCallback {
        fun loadAttachmentStatus(messageKey: Long, attachmentId: Long, attachmentSize: Long, status: Int, progress: Int)
    }

    interface Processing {
        fun beginProcessing(attachmentId: Long, sync: LoadAttachment?): Boolean

        fun endProcessing(attachmentId: Long): Boolean

        companion object {
            /**
             * Ready-made Processing that returns true from both methods for any id and ignores the
             * LoadAttachment it is given.
             */
            val DEFAULT: Processing = object : Processing {
                override fun beginProcessing(attachmentId: Long, sync: LoadAttachment?) = true
                override fun endProcessing(attachmentId: Long) = true
            }
        }
    }

    interface LoadAttachment {
        fun stop()
    }

    fun loadAttachment(
        attachmentId: Long,
        commandAlarm: CommandAlarm,
        background: Boolean,
        callback: LoadCallback,
        processing: Processing
    )

    fun isDownloading(attachmentId: Long): Boolean
}
