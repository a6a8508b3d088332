/*
 * Deduplicates Gmail messages and reduces them to id and thread id pairs.
 */
package com.brivirix.hd3.api.gsuite.extension

import com.google.api.services.gmail.model.Message
import com.brivirix.hd3.api.gsuite.model.GmailMessageId

/**
 * Keeps the first message for each id and preserves list order.
 */
fun List<Message>.distinctByMessageId(): List<Message> {
    return this.distinctBy { it.id }
}

fun List<Message>.mapToGmailMessageId(): List<GmailMessageId> {
    return this.map { GmailMessageId(it.id, it.threadId) }.toList()
}
