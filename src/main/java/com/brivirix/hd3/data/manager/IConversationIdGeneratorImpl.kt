/*
 * Sets conversation ids in place on the given MessageEntity objects. Only messages without an id
 * are touched, so running it again keeps ids already given. Candidates come from
 * MessageRepository, and a random UUID string is the fallback.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.manager.IConversationIdGenerator
import com.brivirix.hd3.domain.repository.MessageRepository
import java.util.UUID

/**
 * Gives messages of one account the conversation id of the stored messages they belong with: a
 * message that answers one of them, or that one of them answers (by Message-ID, In-Reply-To and
 * References), joins its conversation; any other starts a new one. [target] picks how related
 * messages are found: TARGET_MESSAGE_MIME from the MIME headers, otherwise as a normal message.
 */
class IConversationIdGeneratorImpl(
    private val accountId: Long,
    private val target: Int,
    private val messageRepository: MessageRepository
) : IConversationIdGenerator {

    override fun generate(messages: List<MessageEntity>) {
        // A message whose account key is 0 or negative gets this generator's accountId before the
        // lookup, which receives the message.
        messages.filter { it.conversationId == null }.forEach { message ->
            if (message.accountKey <= 0) message.accountKey = accountId
            val refs = if (target == IConversationIdGenerator.TARGET_MESSAGE_MIME) {
                messageRepository.findConversationIdForMimeMessage(message, Entity.NO_ID)
            } else {
                messageRepository.findConversationIdForNormalMessage(message, Entity.NO_ID)
            }
            // Only the first candidate that isSame accepts lends its id. When none matches, a new
            // UUID starts a conversation.
            message.conversationId = refs.firstOrNull { it.isSame(message) }?.conversationId ?: generate()
        }
    }

    /**
     * Text messages of one exchange share their sync data, and so their conversation.
     */
    override fun generateSMS(messages: List<MessageEntity>) {
        // Only the first result for the sync data is used; with none, a new UUID is given.
        messages.filter { it.conversationId == null }.forEach { message ->
            message.conversationId = messageRepository.findConversationIdForSMSMessage(message.syncData, accountId)
                .firstOrNull()?.conversationId ?: generate()
        }
    }

    /**
     * A fresh random UUID on every call, shared by both generate paths.
     */
    override fun generate(): String = UUID.randomUUID().toString()
}
