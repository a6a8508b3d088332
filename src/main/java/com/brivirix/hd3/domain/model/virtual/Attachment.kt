/*
 * Holds one attachment's metadata as an immutable value with a default for every field, and
 * derives a few facts on each read: a file path from the content URI, whether the attachment is
 * inline, and image or eml status from its declared content type.
 */
package com.brivirix.hd3.domain.model.virtual

import android.net.Uri
import android.text.TextUtils

import com.brivirix.hd3.domain.model.AttachmentUiType
import com.brivirix.hd3.domain.status.ui.AttachmentSource
import com.brivirix.hd3.domain.utils.MimeTable

data class Attachment(
    val id: Long = -1,
    val partId: String? = null,
    val name: String? = null,
    val size: Int = 0,
    val contentType: String? = null,
    val inferredContentType: String? = null,
    val state: Int = 0,
    val destination: Int = 0,
    val downloadedSize: Int = 0,
    val contentUri: String? = null,
    val cacheContentUri: String? = null,
    val contentCopyUri: String? = null,
    val thumbnailUri: String? = null,
    val previewIntentUri: String? = null,
    val type: Int = 0,
    val ewsAttachmentId: String? = null,
    val flags: Int = 0,
    val webUrl: String? = null,
    val providerData: String? = null,
    val mIdentifierUri: Uri? = null,
    val supportsDownloadAgain: Boolean = false,
    val contentId: String? = null, // cid
    val hasLocation: Boolean = false,
    val originId: String? = null,
    val tempMessageKey: Long = 0L,
    val messageId: String? = null,
    val attachmentSource: AttachmentSource = AttachmentSource.User,
    val attachmentUiType: AttachmentUiType = AttachmentUiType.Email
) {

    val filePath: String?
        get() = if (contentUri != null) {
            Uri.parse(contentUri).path
        } else null

    /**
     * TextUtils.isEmpty treats null and "" alike, so either content ID counts as not inline.
     */
    val isInline: Boolean
        get() = !TextUtils.isEmpty(contentId)

    /**
     * Only contentType is checked; inferredContentType plays no part here or in isEml.
     */
    val isImage: Boolean
        get() = MimeTable.isImage(contentType)

    val isEml: Boolean
        get() = MimeTable.isEml(contentType)
}
