/*
 * Suspending contract for message traffic in one chat room. It covers syncing history by query,
 * syncing changes, looking up transient data by server id, and sending or editing messages that
 * carry mentions, remote files and an optional reply. It extends ChatBaseApi.
 */
package com.brivirix.hd3.domain.chat

import com.brivirix.hd3.domain.entity.ChatMessageEntity
import com.brivirix.hd3.domain.entity.ChatRoomEntity
import com.brivirix.hd3.domain.model.chat.ChatMessageInThread
import com.brivirix.hd3.domain.model.chat.ChatRemoteFile
import com.brivirix.hd3.domain.model.chat.ChatReply
import com.brivirix.hd3.domain.model.chat.ChatResult
import com.brivirix.hd3.domain.model.chat.ChatRoomIdentity
import com.brivirix.hd3.domain.model.chat.GetChatQueryParam
import com.brivirix.hd3.domain.model.chat.MessageWithMentions
import com.brivirix.hd3.domain.model.chat.TransientChatData

interface ChatMessageApi : ChatBaseApi {
    suspend fun syncMessages(chatRoomId: Long, params: GetChatQueryParam)
    /**
     * Both overloads report the outcome as a Boolean. One takes a room id and the other takes a
     * room entity.
     */
    suspend fun syncChangedMessages(chatRoomId: Long): Boolean
    suspend fun syncChangedMessages(room: ChatRoomEntity): Boolean
    suspend fun getTransientMessage(chatRoomId: Long, serverId: String): TransientChatData?

    suspend fun sendMessage(
        chatRoomIdentity: ChatRoomIdentity,
        primaryId: String,
        message: MessageWithMentions,
        chatFiles: List<ChatRemoteFile>,
        replyMessage: ChatMessageEntity?
    ): ChatResult

    /**
     * Unlike sendMessage, editing returns a plain Boolean. It also takes the reply as a ChatReply
     * rather than a ChatMessageEntity.
     */
    suspend fun editMessage(
        chatRoomIdentity: ChatRoomIdentity,
        primaryId: String,
        chatInThread: ChatMessageInThread,
        message: MessageWithMentions,
        chatFiles: List<ChatRemoteFile>,
        chatReply: ChatReply?
        ): Boolean
}
