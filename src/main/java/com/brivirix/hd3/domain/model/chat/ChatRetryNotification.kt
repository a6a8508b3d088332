/*
 * Holds the data needed to rebuild a chat notification for retry and converts it into
 * ChatNotificationArgs once a workspace id is known.
 */
package com.brivirix.hd3.domain.model.chat

import com.brivirix.hd3.domain.entity.ChatItemRawId

data class ChatRetryNotification(
    val action: ChatNotificationAction,
    val senderEmail: String,
    val message: String?,
    val messageId: String,
    val commentId: String?,
    val roomId: Long,
    val roomName: String,
    val primaryId: String?,
    val chatItemRawId: ChatItemRawId?
) {
    /**
     * The arguments are passed by position, so their order must match the ChatNotificationArgs
     * constructor; chatItemRawId is unwrapped to its value and stays null when absent.
     */
    fun toNotificationArgs(workspaceId: Int): ChatNotificationArgs {
        return ChatNotificationArgs(
            roomId,
            roomName,
            senderEmail,
            workspaceId,
            messageId,
            primaryId,
            commentId,
            chatItemRawId?.value
        )
    }
}
