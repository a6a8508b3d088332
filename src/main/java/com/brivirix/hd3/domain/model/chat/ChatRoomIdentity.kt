/*
 * Pairs an account with one of its chat rooms.
 */
package com.brivirix.hd3.domain.model.chat

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.ChatRoomEntity

data class ChatRoomIdentity(
    val account: AccountEntity,
    val chatRoom: ChatRoomEntity,
    val eventKey: Long = -1L
) {
    val chatRoomId: Long = chatRoom.chatRoomId
}
