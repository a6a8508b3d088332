/*
 * Realtime update for one chat room, with nullable unread and archive flags.
 */
package com.brivirix.hd3.domain.model.chat

data class RealtimeChatRoom (
    val chatRoomId: Long,
    val unreadFlags: Boolean?,
    val archive: Boolean?,
)
