/*
 * Holds one chat message as received from the server and exposes it through ChatRemoteItem, with
 * messageId and the optional clientMessageId backing the interface's identifiers.
 */
package com.brivirix.hd3.domain.model.chat

/**
 * @param files 첨부파일
 * **/
data class ChatRemoteMessage(
    val messageId: String,
    val primaryId: String,
    override val sender: String,
    override val content: String,
    override val type: ChatItemType,
    override val createdTime: Long,
    override val updateTime: Long,
    override val status: ChatItemFlags,
    val clientMessageId: String? = null,
    override val chatRoomId: Long,
    val commentCount: Int = 0,
    override val system: ChatSystem?,
    override val files: List<ChatRemoteFile>? = null,
    override val previewUrl: String?,
    override val reactions: List<ChatReaction>?,
    override val chatReply: ChatReply?,
    override val mentions: List<MentionMember>?,
    override val latestMentionCreateTime: Long? = null
): ChatRemoteItem {
    /**
     * The server-side identifier is always messageId.
     */
    override val serverId: String get() {
        return messageId
    }

    /**
     * Falls back to an empty string when no client message ID was set, so this never returns null.
     */
    override val clientId: String get() {
        return clientMessageId ?: ""
    }

}
