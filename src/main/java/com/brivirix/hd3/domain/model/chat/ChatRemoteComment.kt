/*
 * Holds a comment received as a remote chat item, linked to its parent item by parentType and
 * parentId. It implements ChatRemoteItem and gets all of that interface's fields through its
 * constructor. The clientId, files, mentions, latestMentionCreateTime and system fields default to
 * null. The previewUrl, reactions and chatReply fields have no default, so callers must pass them
 * even when they are null.
 */
package com.brivirix.hd3.domain.model.chat

data class ChatRemoteComment(val commentId: String,
                             val parentType: ChatItemParentType,
                             val parentId: String,
                             override val sender: String,
                             override val type: ChatItemType,
                             override val content: String,
                             override val createdTime: Long,
                             override val updateTime: Long,
                             override val status: ChatItemFlags,
                             override val clientId: String? = null,
                             override val chatRoomId: Long,
                             override val files: List<ChatRemoteFile>? = null,
                             override val previewUrl: String?,
                             override val reactions: List<ChatReaction>?,
                             override val chatReply: ChatReply?,
                             override val mentions: List<MentionMember>? = null,
                             override val latestMentionCreateTime: Long? = null,
                             override val system: ChatSystem? = null
) : ChatRemoteItem {
    /**
     * The server id is the comment id, so code that matches items by serverId matches on
     * commentId.
     */
    override val serverId: String
        get() = commentId
}
