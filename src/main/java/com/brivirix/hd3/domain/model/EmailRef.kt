/*
 * Collects an email's server message id, its in-reply-to id and its space-separated references
 * into one set at construction. It then tests whether a MessageEntity from the same account shares
 * any id with that set.
 */
package com.brivirix.hd3.domain.model

import com.google.common.base.Splitter
import com.brivirix.hd3.domain.entity.MessageEntity

data class EmailRef(
    val id: Long,
    val accountKey: Long,
    val subject: String? = null,
    val from: String? = null,
    val to: String? = null,
    val cc: String? = null,
    val bcc: String? = null,
    val replyTo: String? = null,
    val conversationId: String? = null,
    val serverMessageId: String? = null,
    val serverInReplyTo: String? = null,
    val messageReferences: String? = null,
) {
    private val messageIds = mutableSetOf<String>()

    init {
        serverMessageId?.let { messageIds.add(it) }
        serverInReplyTo?.let { messageIds.add(it) }
        if (!messageReferences.isNullOrBlank()) {
            // omitEmptyStrings drops the blanks that double spaces leave, so "a  b" yields two
            // ids.
            val list = Splitter.on(" ").omitEmptyStrings().split(messageReferences).map { it.trim() }
            messageIds.addAll(list)
        }
    }

    fun isSame(message: MessageEntity): Boolean {
        val others = mutableSetOf<String>()

        // Different accounts never match, even when ids overlap.
        if (message.accountKey != accountKey) {
            return false
        }

        message.serverMessageId?.let { others.add(it) }
        message.serverInReplyTo?.let { others.add(it) }

        val messageReferences = message.messageReferences

        if (!messageReferences.isNullOrBlank()) {
            val list = Splitter.on(" ").omitEmptyStrings().split(messageReferences).map { it.trim() }
            others.addAll(list)
        }

        // A single shared id is enough, such as this email's serverMessageId appearing in the
        // other's references.
        return others.any { messageIds.contains(it) }
    }

    companion object {
        @JvmStatic
        fun checkSame(src: List<EmailRef>, refs: List<EmailRef>): Boolean {
            // Compares ids as sets, so order and duplicates are ignored: ids [1,2,2] equal [2,1].
            val idsA = src.map { it.id }.toSet()
            val idsB = refs.map { it.id }.toSet()
            return idsA == idsB
        }
    }
}
