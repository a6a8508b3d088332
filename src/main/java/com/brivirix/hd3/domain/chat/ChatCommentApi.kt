/*
 * Extends the shared item API with comment sync, writing, editing and opening. Sync is keyed by
 * room, parent id and parent type; writing goes through a ChatParent, and editing uses the
 * comment's raw id.
 */
package com.brivirix.hd3.domain.chat

import com.brivirix.hd3.domain.entity.ChatItemEntity
import com.brivirix.hd3.domain.entity.ChatMessageEntity
import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.model.chat.ChatItemParentType
import com.brivirix.hd3.domain.model.chat.ChatRemoteFile
import com.brivirix.hd3.domain.model.chat.ChatReply
import com.brivirix.hd3.domain.model.chat.ChatResult
import com.brivirix.hd3.domain.model.chat.GetChatQueryParam
import com.brivirix.hd3.domain.model.chat.MessageWithMentions
import com.brivirix.hd3.domain.model.chat.OpenChatComment

interface ChatCommentApi : ChatBaseApi {
    suspend fun syncComments(chatRoomId: Long,
                             parentId: String,
                             parentType: ChatItemParentType,
                             params: GetChatQueryParam)

    /**
     * Unlike syncComments, returns a Boolean and takes no query params.
     */
    suspend fun syncChangedComments(chatRoomId: Long,
                                    parentId: String,
                                    parentType: ChatItemParentType): Boolean


    /**
     * replyItem is optional; files are ChatRemoteFile values, the same type fileUpload returns.
     */
    suspend fun writeComment(chatParent: ChatParent,
                             message: MessageWithMentions,
                             chatFiles: List<ChatRemoteFile>,
                             replyItem: ChatItemEntity?): ChatResult

    suspend fun updateComment(commentRawId: Long,
                              message: MessageWithMentions,
                              chatFiles: List<ChatRemoteFile>,
                              chatReply: ChatReply?): Boolean

    /**
     * Returns a nullable ChatMessageEntity rather than a comment entity.
     */
    suspend fun openComment(chatRoomId: Long, openChatComment: OpenChatComment): ChatMessageEntity?
}
