/*
 * Flattens a chat message entity or a comment entity into one mutable data class that implements
 * both ChatParent and ChatItemEntity, so either source can be handled as the same kind of item.
 * The companion's create overloads copy the source fields one by one, and the generic overload
 * picks one by runtime type. The messageId field holds the message's messageId or the comment's
 * commentId, so one field identifies both kinds. The companion equals is a looser comparison, kept
 * apart from the data class's generated equals.
 */
package com.brivirix.hd3.domain.model.virtual

import com.brivirix.hd3.domain.entity.ChatCommentEntity
import com.brivirix.hd3.domain.entity.ChatFileEntity
import com.brivirix.hd3.domain.entity.ChatItemEntity
import com.brivirix.hd3.domain.entity.ChatLinkPreviewEntity
import com.brivirix.hd3.domain.entity.ChatMemberEntity
import com.brivirix.hd3.domain.entity.ChatMessageEntity
import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.model.chat.ChatDraftStatus
import com.brivirix.hd3.domain.model.chat.ChatItemFlags
import com.brivirix.hd3.domain.model.chat.ChatItemParentType
import com.brivirix.hd3.domain.model.chat.ChatItemSendStatus
import com.brivirix.hd3.domain.model.chat.ChatItemType
import com.brivirix.hd3.domain.model.chat.ChatParentMetaData
import com.brivirix.hd3.domain.model.chat.ChatReaction
import com.brivirix.hd3.domain.model.chat.ChatReply
import com.brivirix.hd3.domain.model.chat.ChatSystem
import com.brivirix.hd3.domain.model.chat.LinkPreviewUrl
import com.brivirix.hd3.domain.model.chat.MentionMember

/**
 * The create overloads fill this constructor by position, so reordering or inserting parameters of
 * the same type would silently put values in the wrong fields. The generated equals and hashCode
 * cover every constructor property, including the var ones, so changing a var after storing the
 * item in a hash-based collection changes its hash.
 */
data class ChatMessageItem(
    override var rawId: Long,
    override var chatRoomId: Long,
    override var accountKey: Long,
    override var sender: String,
    override var createTime: Long,
    override val updateTime: Long,
    override val serverId: String,
    override var senderMember: ChatMemberEntity?,
    override val system: ChatSystem?,
    override val metaData: ChatParentMetaData?,
    override var files: List<ChatFileEntity>?,
    override var linkPreview: ChatLinkPreviewEntity?,
    override var linkPreviewUrl: LinkPreviewUrl?,
    override val flags: ChatItemFlags,
    override val contentId: String,
    override val parentId: String,
    override val reactions: List<ChatReaction>?,
    override val content: String,
    override val messageType: ChatItemType,
    override var chatReply: ChatReply?,
    override var mentions: List<MentionMember>?,
    override var draftStatus: ChatDraftStatus,
    override val status: ChatItemSendStatus,
    override val hasAttachment: Boolean,
    override val commentCount: Int,
    override var parentType: ChatItemParentType,
    override val type: ChatItemParentType,

    // For message item field
    var messageId: String
) : ChatParent, ChatItemEntity {

    /**
     * Holds the factory overloads and the identity comparison; none of them keep any state between
     * calls.
     */
    companion object {
        /**
         * Compares only chatRoomId, serverId and updateTime and ignores content, reactions and the
         * rest. Example: two items in room 5 with serverId "a" and updateTime 100 are equal even
         * if their content differs, but the same item with updateTime 101 is not. It does not
         * override Any.equals, so it must be called through the companion.
         */
        fun equals(item1: ChatMessageItem, item2: ChatMessageItem) = item1.chatRoomId == item2.chatRoomId
                && item1.serverId == item2.serverId && item1.updateTime == item2.updateTime

        /**
         * Smart casting sends each entity to its typed overload, and comments get the default
         * Comment type. Any other ChatItemEntity implementation returns null, so callers must
         * handle the null.
         */
        fun create(chatItemEntity: ChatItemEntity): ChatMessageItem? {
            return when (chatItemEntity) {
                is ChatMessageEntity -> create(chatItemEntity)
                is ChatCommentEntity -> create(chatItemEntity)
                else -> null
            }
        }

        /**
         * Copies every field unchanged, including type and parentType from the entity, and takes
         * the identifier from messageId.
         */
        fun create(chatMessageEntity: ChatMessageEntity): ChatMessageItem {
            return ChatMessageItem(
                chatMessageEntity.rawId,
                chatMessageEntity.chatRoomId,
                chatMessageEntity.accountKey,
                chatMessageEntity.sender,
                chatMessageEntity.createTime,
                chatMessageEntity.updateTime,
                chatMessageEntity.serverId,
                chatMessageEntity.senderMember,
                chatMessageEntity.system,
                chatMessageEntity.metaData,
                chatMessageEntity.files,
                chatMessageEntity.linkPreview,
                chatMessageEntity.linkPreviewUrl,
                chatMessageEntity.flags,
                chatMessageEntity.contentId,
                chatMessageEntity.parentId,
                chatMessageEntity.reactions,
                chatMessageEntity.content,
                chatMessageEntity.messageType,
                chatMessageEntity.chatReply,
                chatMessageEntity.mentions,
                chatMessageEntity.draftStatus,
                chatMessageEntity.status,
                chatMessageEntity.hasAttachment,
                chatMessageEntity.commentCount,
                chatMessageEntity.parentType,
                chatMessageEntity.type,
                chatMessageEntity.messageId
            )
        }

        /**
         * The type argument replaces the entity's own type, defaulting to Comment, while
         * parentType is still copied from the entity. The identifier comes from commentId and is
         * stored in messageId.
         */
        fun create(chatCommentEntity: ChatCommentEntity, type: ChatItemParentType = ChatItemParentType.Comment): ChatMessageItem {
            return ChatMessageItem(
                chatCommentEntity.rawId,
                chatCommentEntity.chatRoomId,
                chatCommentEntity.accountKey,
                chatCommentEntity.sender,
                chatCommentEntity.createTime,
                chatCommentEntity.updateTime,
                chatCommentEntity.serverId,
                chatCommentEntity.senderMember,
                chatCommentEntity.system,
                chatCommentEntity.metaData,
                chatCommentEntity.files,
                chatCommentEntity.linkPreview,
                chatCommentEntity.linkPreviewUrl,
                chatCommentEntity.flags,
                chatCommentEntity.contentId,
                chatCommentEntity.parentId,
                chatCommentEntity.reactions,
                chatCommentEntity.content,
                chatCommentEntity.messageType,
                chatCommentEntity.chatReply,
                chatCommentEntity.mentions,
                chatCommentEntity.draftStatus,
                chatCommentEntity.status,
                chatCommentEntity.hasAttachment,
                chatCommentEntity.commentCount,
                chatCommentEntity.parentType,
                type,
                chatCommentEntity.commentId
            )
        }
    }
}
