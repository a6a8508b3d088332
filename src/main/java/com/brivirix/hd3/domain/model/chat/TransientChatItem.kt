/*
 * Parcelable chat item record of type, ids, sender details, date, text, optional mentions and
 * reactions, flags and counts; only content is reassignable.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable

data class TransientChatItem(
    val type: ChatItemType, val contentId: String,
    val serverId: String, val senderName: String, val senderEmail: String,
    val senderPhoto: String?, val dateMs: Long,
    var content: String, val mentions: List<MentionMember>?, val reactions: List<ChatReaction>?,
    val status: ChatItemFlags, val attachmentCount: Int,
    val emailRawId: Long
) : Parcelable
