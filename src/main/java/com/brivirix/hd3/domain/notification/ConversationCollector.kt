/*
 * Contract for reducing a conversation list to the conversations that are kept.
 */
package com.brivirix.hd3.domain.notification

import com.brivirix.hd3.domain.model.virtual.Conversation

interface ConversationCollector {
    fun collect(cursor: List<Conversation>): List<Conversation>
}
