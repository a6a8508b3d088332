/*
 * Parcelable ids for one chat notification, covering the room, sender, workspace, message and
 * comment.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.IgnoredOnParcel
import com.rework.foundation.platform.Parcelable

data class ChatNotificationArgs(
    val roomId: Long,
    val roomName: String,
    val senderEmail: String,
    val workspaceId: Int,
    val messageId: String,
    val primaryId: String?,
    val commentId: String?,
    val chatItemRawId: Long?,
) : Parcelable {
    /**
     * A null or blank commentId gives Message, and any other value gives Comment. The type is
     * derived, so it is not parcelled.
     */
    @IgnoredOnParcel
    val notificationType = if (commentId.isNullOrBlank()) ChatNotificationType.Message
    else ChatNotificationType.Comment
}
