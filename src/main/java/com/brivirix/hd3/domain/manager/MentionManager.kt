/*
 * Rewrites a chat message using an optional list of mentioned members.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.chat.MentionMember

interface MentionManager {
    fun convertMentionText(chatMessage: String, mentions: List<MentionMember>?): String
}
