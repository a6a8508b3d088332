/*
 * Holds message text together with its optional mentions and comment count.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable

data class ChatMessage(
    val message: CharSequence,
    val mentions: List<MentionMember>?,
    val commentCount: Int
) : Parcelable
