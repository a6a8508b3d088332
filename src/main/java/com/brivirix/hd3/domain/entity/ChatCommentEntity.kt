/*
 * A chat comment is a ChatItemEntity linked to a chat message by chatMessageRawId and given its
 * own commentId. The generic sender and serverId properties map onto writer and commentId.
 * metaData is always null and commentCount is always zero.
 */
package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.model.chat.ChatItemFlags
import com.brivirix.hd3.domain.model.chat.ChatItemParentType
import com.brivirix.hd3.domain.model.chat.ChatItemSendStatus
import com.brivirix.hd3.domain.model.chat.ChatParentMetaData
import com.brivirix.hd3.domain.model.chat.ChatReaction
import com.brivirix.hd3.domain.model.chat.ChatSystem
import com.brivirix.hd3.domain.model.chat.LinkPreviewUrl
import com.brivirix.hd3.domain.model.chat.MentionMember

interface ChatCommentEntity : ChatItemEntity {

    override var rawId: Long

    override var accountKey: Long

    override var chatRoomId: Long

    /**
     * Raw id of the chat message this comment belongs to.
     */
    var chatMessageRawId: Long

    var commentId: String

    override var parentId: String

    override var parentType: ChatItemParentType

    var writer: String

    override var content: String

    override var createTime: Long

    override var updateTime: Long

    /**
     * Comments never supply parent metadata.
     */
    override val metaData: ChatParentMetaData?
        get() = null

    override var system: ChatSystem?

    override var status: ChatItemSendStatus

    override var flags: ChatItemFlags

    override var contentId: String

    override var hasAttachment: Boolean

    override var linkPreviewUrl: LinkPreviewUrl?

    override val commentCount: Int
        get() = 0

    /**
     * Reading or setting sender goes straight through to writer, so the two always hold the same
     * value.
     */
    override var sender: String
        get() = this.writer
        set(value) {
            this.writer = value
        }

    override var senderMember: ChatMemberEntity?

    override var mentions: List<MentionMember>?

    override var files: List<ChatFileEntity>?

    override val reactions: List<ChatReaction>?

    override val serverId: String
        get() = commentId
}
