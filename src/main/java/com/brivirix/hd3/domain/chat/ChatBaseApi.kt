/*
 * Shared per-item chat operations that the comment API builds on: reactions, local and remote
 * deletion, resend, lookup and load-more sync. Writes address an item by a Long raw id, while
 * lookups use the room, an optional parent id and a String server id.
 */
package com.brivirix.hd3.domain.chat

import com.brivirix.hd3.domain.entity.ChatItemEntity
import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.model.chat.ChatItemSource
import com.brivirix.hd3.domain.model.chat.ChatParentMetaData
import com.brivirix.hd3.domain.model.chat.ChatReactionInput
import com.brivirix.hd3.domain.model.chat.ChatRemoteItem
import com.brivirix.hd3.domain.model.chat.ChatResult

interface ChatBaseApi {
    suspend fun reaction(chatRawId: Long, reaction: ChatReactionInput): ChatResult
    suspend fun clearReaction(chatRawId: Long)
    suspend fun deleteLocalChatItem(itemId: Long): Boolean
    suspend fun deleteChatItem(chatRawId: Long): Boolean
    suspend fun resendChatItem(chatRawId: Long): ChatResult
    suspend fun getChatItem(chatRoomId: Long, parentId: String?, serverId: String): ChatItemEntity?
    suspend fun existItem(chatRoomId: Long, parentId: String?, serverId: String): ChatRemoteItem?
    suspend fun searchChatItem(chatParent: ChatParent, serverId: String): Pair<ChatItemEntity, ChatItemSource>?
    // load_more
    suspend fun syncLoadMore(chatParent: ChatParent): ChatParentMetaData?
}
