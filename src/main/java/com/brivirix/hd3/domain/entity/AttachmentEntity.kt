/*
 * Describes a stored attachment tied to a message or event, with its file, content and
 * download-state fields. Helper methods read uiState codes and flag bits to tell whether the file
 * is secure, downloading or present locally. They also pick a download priority from the flags.
 */
package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.status.ui.AttachmentSource

interface AttachmentEntity : Entity {
    var fileName: String?
    var mimeType: String?
    var size: Long
    var contentId: String?
    var contentUri: String?
    var cachedFileUri: String?
    var messageKey: Long
    var eventKey: Long
    var location: String?
    var encoding: String?
    var content: String?
    var flags: Int
    var contentBytes: ByteArray?
    var accountKey: Long
    var uiState: Int
    var uiDestination: Int
    var uiDownloadedSize: Int
    var originId: String?
    var richAttachment: String?
    var shouldCheckInline: Boolean
    var ewsAttachmentId: String?
    var synapKey: String?
    var webUrl: String?
    var attachmentSource: AttachmentSource
    val isAssociatedWithMessage: Boolean
    val isAssociatedWithEvent: Boolean

    /**
     * Tests only the 0x2000 bit of flags, so other bits never change the result.
     */
    fun isSecureFile() = flags and 0x2000 != 0

    /**
     * Both uiState 2 and uiState 5 count as downloading.
     */
    fun isDownloading(): Boolean {
        return uiState == 2 || uiState == 5
    }

    fun isPresentLocally(): Boolean {
        return uiState == 3
    }

    /**
     * Bit 4 is checked before bit 2. So flags 6 gives SendMail, 2 gives Foreground, and 0 or any
     * value without either bit, such as 8, gives Background.
     */
    fun getDownloadPriority(): AttachmentDownloadPriority {
        val position = flags
        var priority = AttachmentDownloadPriority.Background
        if (position and 4 != 0) {
            priority = AttachmentDownloadPriority.SendMail
        } else if (position and 2 != 0) {
            priority = AttachmentDownloadPriority.Foreground
        } else if (position == 0) {
            priority = AttachmentDownloadPriority.Background
        }
        return priority
    }
}
