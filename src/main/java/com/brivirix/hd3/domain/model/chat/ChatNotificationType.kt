/*
 * Each notification kind maps to its own group, mention and reaction id strings.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatNotificationType(
    val groupId: String,
    val mentionId: String,
    val reactionId: String,
) {
    Message("chat", "chat-mention", "chat-reaction"),
    Comment("comment", "comment-mention", "comment-reaction")
}
