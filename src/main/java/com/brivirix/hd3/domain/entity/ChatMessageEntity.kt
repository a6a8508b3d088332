/*
 * Represents a top-level chat message that serves both as a ChatParent and as a ChatItemEntity,
 * and it makes most inherited properties writable. Three values are computed instead of stored:
 * serverId comes from messageId, parentId from the room id, and type from messageType.
 */
package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.model.chat.ChatItemFlags
import com.brivirix.hd3.domain.model.chat.ChatItemParentType
import com.brivirix.hd3.domain.model.chat.ChatItemSendStatus
import com.brivirix.hd3.domain.model.chat.ChatItemType
import com.brivirix.hd3.domain.model.chat.ChatParentMetaData
import com.brivirix.hd3.domain.model.chat.ChatReaction
import com.brivirix.hd3.domain.model.chat.ChatSystem
import com.brivirix.hd3.domain.model.chat.LinkPreviewUrl

interface ChatMessageEntity: ChatParent, ChatItemEntity {
    override var rawId: Long
    override var accountKey: Long
    override var chatRoomId: Long
    override var sender: String
    override var createTime: Long
    override var updateTime: Long
    override var flags: ChatItemFlags
    override var contentId: String

    var messageId: String
    /**
     * Because serverId reads messageId, changing messageId also changes the id used in logs and
     * draft keys.
     */
    override val serverId: String
        get() = messageId

    override var content: String
    override var messageType: ChatItemType
    /**
     * A message's parent is its room; chatRoomId 42 yields "roomId-42".
     */
    override val parentId: String
        get() = "roomId-$chatRoomId"
    override var status: ChatItemSendStatus
    override var hasAttachment: Boolean
    override var commentCount: Int
    override var system: ChatSystem?
    override var linkPreviewUrl: LinkPreviewUrl?

    override var reactions: List<ChatReaction>?
    override var senderMember: ChatMemberEntity?
    override var metaData: ChatParentMetaData?
    override var files: List<ChatFileEntity>?

    override val type: ChatItemParentType
        get() {
            // Message and File both map to the Message parent type. A Comment type throws, so a
            // message entity must never carry it. The when has no else branch, so adding a
            // ChatItemType value requires a branch here.
            return when(messageType) {
                ChatItemType.Message,
                ChatItemType.File -> {
                    ChatItemParentType.Message
                }
                ChatItemType.System -> ChatItemParentType.System
                ChatItemType.Comment -> throw NPDebug.shouldNotBeHere()
                ChatItemType.Email -> ChatItemParentType.Email
            }
        }
}
