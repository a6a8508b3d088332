/*
 * Holds one chat message as it appears in a thread, with its ids, styles, files, own reaction,
 * reply, permission and an optional email.
 */
package com.brivirix.hd3.domain.model.chat

import com.brivirix.hd3.domain.model.workspace.WorkspaceChatItemPermission
import com.rework.foundation.platform.IgnoredOnParcel
import com.rework.foundation.platform.Parcelable

data class ChatMessageInThread(
    val conversationId: Long,
    val chatRoomId: Long,
    val chatItemRawId: Long,
    val chatItemServerId: String?,
    val speakFromMe: Boolean,
    val chatMessage: ChatMessage,
    val chatBottomSheetStyle: ChatBottomSheetStyle,
    val chatCommentStyle: ChatCommentStyle,
    val chatItemStyle: ChatItemStyle,
    val chatFiles: ChatFileList,
    val selfReaction: ChatReactionInput?,
    val chatReply: ChatReply?,
    val accountKey: Long,
    val chatItemPermission: WorkspaceChatItemPermission,
    val email: ChatEmailInThread? = null
) : Parcelable {
    /**
     * A chatItemRawId of -1L marks a row with no stored message. The flag is rebuilt from the id
     * on construction, so it is left out of the parcel.
     */
    @IgnoredOnParcel
    val hasChatMessage = chatItemRawId != -1L
}
