/*
 * Actions a chat notification can trigger, including retrying a send or a like.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatNotificationAction {
    SendRetry,
    LikeRetry,
    Reply,
    Like,
}
