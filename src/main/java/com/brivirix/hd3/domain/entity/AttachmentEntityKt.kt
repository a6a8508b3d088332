/*
 * Converts an attachment entity into the virtual Attachment model and first corrects a stale saved
 * state. When uiState is 3 but the repository reports that the content URI no longer exists, a
 * persisted attachment is reset to state 0 in the repository. The returned model then carries 0.
 * Otherwise the entity's own uiState passes through unchanged.
 */
@file:JvmName("AttachmentEntityKt")

package com.brivirix.hd3.domain.entity

import android.net.Uri
import com.brivirix.hd3.domain.model.virtual.Attachment
import com.brivirix.hd3.domain.repository.AttachmentRepository

fun AttachmentEntity.toAttachment(attachmentRepository: AttachmentRepository): Attachment {
    val uiState: Int
    uiState = if (contentUri.isNullOrEmpty()) {
        this.uiState
    } else {
        val contentUri = Uri.parse(contentUri)
        // A saved attachment whose file no longer exists
        if (this.uiState == 3 && !attachmentRepository.exist(contentUri)) {
            // Only rows with a positive id are written back; an unsaved attachment keeps state 3.
            if (id > 0) {
                if (!this.contentUri.isNullOrEmpty()) {
                    attachmentRepository.updateUiState(this, 0)
                    0
                } else {
                    this.uiState
                }
            } else {
                this.uiState
            }
        } else {
            this.uiState
        }
    }

    return Attachment(
        id = id,
        name = fileName,
        size = size.toInt(),
        contentType = mimeType,
        state = uiState,
        contentUri = contentUri,
        flags = flags,
        contentId = contentId,
        ewsAttachmentId = ewsAttachmentId,
        originId = originId,
        webUrl = webUrl,
        attachmentSource = attachmentSource,
    )
}
