/*
 * Describes the stored form of a chat item, such as a message or a comment, on top of
 * ChatBaseItem: ids, sender, content, attachments, reply, mentions, send status and reactions. The
 * only behaviour is updateReaction, which builds a new reaction list and leaves reactions
 * untouched, so the caller must store the list it returns.
 */
package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.model.chat.ChatDraftStatus
import com.brivirix.hd3.domain.model.chat.ChatItemFlags
import com.brivirix.hd3.domain.model.chat.ChatItemParentType
import com.brivirix.hd3.domain.model.chat.ChatItemSendStatus
import com.brivirix.hd3.domain.model.chat.ChatItemType
import com.brivirix.hd3.domain.model.chat.ChatParentMetaData
import com.brivirix.hd3.domain.model.chat.ChatReaction
import com.brivirix.hd3.domain.model.chat.ChatReactionInput
import com.brivirix.hd3.domain.model.chat.ChatReply
import com.brivirix.hd3.domain.model.chat.ChatSystem
import com.brivirix.hd3.domain.model.chat.LinkPreviewUrl
import com.brivirix.hd3.domain.model.chat.MentionMember

interface ChatItemEntity: ChatBaseItem {
    var rawId: Long
    var chatRoomId: Long
    var accountKey: Long
    var sender: String
    var createTime: Long
    val updateTime: Long
    override val serverId: String

    var senderMember: ChatMemberEntity?
    val system: ChatSystem?
    val metaData: ChatParentMetaData?
    var files: List<ChatFileEntity>?
    var linkPreview: ChatLinkPreviewEntity?
    var linkPreviewUrl: LinkPreviewUrl?
    val flags: ChatItemFlags
    val contentId: String
    val parentId: String

    val reactions: List<ChatReaction>?

    val content: String
    val messageType: ChatItemType
    var chatReply: ChatReply?
    var mentions: List<MentionMember>?
    var draftStatus: ChatDraftStatus
    val status: ChatItemSendStatus
    val hasAttachment: Boolean
    val commentCount: Int
    var parentType: ChatItemParentType

    /**
     * Replaces one user's reaction: entries with this email are removed, then one Active reaction
     * is added when reaction is non-null, so passing null removes it. Example: [a, b] with b's
     * email and input c gives [a, c]; with null it gives [a]. A null reactions list starts from
     * empty.
     */
    fun updateReaction(email: String, reaction: ChatReactionInput?, selfAction: Boolean): List<ChatReaction> {
        val newList = reactions?.toMutableList() ?: mutableListOf<ChatReaction>()
        // removeIf drops every match, so duplicate entries for one email collapse to at most one.
        newList.removeIf { it.email == email }
        if (reaction != null) {
            newList.add(ChatReaction(email, reaction.type, reaction.data, ChatItemFlags.Active, selfAction))
        }
        return newList
    }
}
