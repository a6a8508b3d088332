/*
 * Pairs a conversation item id with a Long time, so equality and hashing compare both values.
 */
package com.brivirix.hd3.domain.model.virtual

data class ScheduledEmailId(
    val conversationItemId: ConversationItemId,
    val time: Long
)
