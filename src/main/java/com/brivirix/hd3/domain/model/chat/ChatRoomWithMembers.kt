/*
 * Pairs a chat room entity with its list of remote members.
 */
package com.brivirix.hd3.domain.model.chat

import com.brivirix.hd3.domain.entity.ChatRoomEntity

data class ChatRoomWithMembers(
    val chatRoom: ChatRoomEntity,
    val members: List<ChatRemoteMember>
)
