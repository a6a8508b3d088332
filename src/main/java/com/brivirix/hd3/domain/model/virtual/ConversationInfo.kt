package com.brivirix.hd3.domain.model.virtual

import com.google.common.collect.ImmutableList

/**
 * Counts and snippets. 카운트, 스니펫, 등등...
 */
data class ConversationInfo(
    val messageInfos: ImmutableList<MessageInfo>,
    val messageCount: Int = 0,
    val draftCount: Int = 0,
    val attachmentCount: Int = 0,
    val inviteCount: Int = 0,
    val representativePriority: Int = 0,
    val representativeFlag: Int = 0,
    val unreadCount: Int = 0,
    val firstSnippet: String? = null,
    val firstUnreadSnippet: String? = null,
    val lastSnippet: String? = null,
)
