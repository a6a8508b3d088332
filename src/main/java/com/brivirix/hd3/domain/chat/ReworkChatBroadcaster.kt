package com.brivirix.hd3.domain.chat

import com.brivirix.hd3.domain.entity.ChatBaseItem
import com.brivirix.hd3.domain.interactor.interactors.ChatBroadcastType

/**
 * Suspending hooks that publish chat changes, either as a list of items or per room with an
 * optional ChatBroadcastType.
 */
interface ReworkChatBroadcaster {
    suspend fun broadcastChangeItems(items: List<ChatBaseItem>)
    suspend fun broadcastChange(chatRoomId: Long, type: ChatBroadcastType?)

    suspend fun invalidateUnreadCount()
}
