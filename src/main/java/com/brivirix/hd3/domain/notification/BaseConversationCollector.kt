/*
 * Returns the given conversation list as is, with no filtering applied.
 */
package com.brivirix.hd3.domain.notification

import com.brivirix.hd3.domain.model.virtual.Conversation

class BaseConversationCollector(): ConversationCollector {
    override fun collect(cursor: List<Conversation>): List<Conversation> {
        return cursor
    }
}
