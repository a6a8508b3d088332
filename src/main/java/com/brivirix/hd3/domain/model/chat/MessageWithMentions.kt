/*
 * Pairs message text with the members it mentions; mentions may be null.
 */
package com.brivirix.hd3.domain.model.chat

data class MessageWithMentions(
    val message: String,
    val mentions: List<MentionMember>?
)
