/*
 * Holds the display data for one attachment from either an email or a chat message. attachmentType
 * records which of the two it is.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.model.chat.ChatRemoteFile
import com.rework.foundation.platform.Parcelable

/**
 * When not passed, mailboxId and emailId default to 0, and chatFile, emailFile and senderName
 * default to null.
 */
data class AttachmentUiData(
    val id: Long,
    val title: String,
    val senderName: String? = null,
    val senderEmail: String,
    val timeStamp: Long,
    val size: Int,
    val downloaded: Boolean,
    val mailboxId: Long = 0L,
    val emailId: Long = 0L,
    val chatFile: ChatRemoteFile? = null,
    val emailFile: EmailFile? = null,
    val chatRoomId: Long,
    val accountKey: Long,
    val attachmentType: AttachmentUiType,
    val conversationTitle: String?,
    val conversationId: String?
) : Parcelable
