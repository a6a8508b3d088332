package com.brivirix.hd3.domain.model.chat

import com.brivirix.hd3.domain.entity.ChatBaseItem

/**
 * Chat message from the server. The id, timestamps and room id are always present, while files,
 * reactions, reply, mentions and system data may be null.
 */
interface ChatRemoteItem : ChatBaseItem {
    /**
     * chat id
     */
    override val serverId: String

    /**
     * chat type
     */
    val type: ChatItemType

    val sender: String

    /**
     * chat create timestamp
     */
    val createdTime: Long

    /**
     * chat last modify timestamp
     */
    val updateTime: Long

    /**
     * chat room id
     */
    val chatRoomId: Long

    val files: List<ChatRemoteFile>?

    val status: ChatItemFlags

    val clientId: String?

    val previewUrl: String?

    val reactions: List<ChatReaction>?

    /**
     * reference chat
     */
    val chatReply: ChatReply?

    val mentions: List<MentionMember>?

    /**
     * chat content.
     */
    val content: String

    val latestMentionCreateTime: Long?

    val system: ChatSystem?
}
