/*
 * Builds an AiEmailRequest from a stored message. The short overload takes the reply-to id from
 * the message itself. The long one parses the to and cc header strings into address lists and puts
 * empty strings in place of a missing sender, subject or reply-to.
 */
package com.brivirix.hd3.domain.manager.delegate

import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.values.Address
import com.brivirix.hd3.domain.utils.DateTimeUtils
import com.rework.foundation.model.ai.AiEmailRequest

class AiRequestFactory {

    fun createEmailRequest(
        message: MessageEntity,
        textBody: String,
        serverMessageId: String
    ): AiEmailRequest {
        return createEmailRequest(message, textBody, serverMessageId, message.serverInReplyTo)
    }

    fun createEmailRequest(
        message: MessageEntity,
        textBody: String,
        serverMessageId: String,
        inReplyTo: String?,
    ): AiEmailRequest {
        // Parsed addresses go through a set first, so a recipient listed twice is sent once; a
        // null or empty header gives an empty list.
        val emailToList = if (!message.to.isNullOrEmpty()) {
            Address.parse(message.to).map {
                it.address
            }.toSet()
        } else emptySet()

        val emailCcList = if (!message.cc.isNullOrEmpty()) {
            Address.parse(message.cc).map {
                it.address
            }.toSet()
        } else emptySet()

        return AiEmailRequest(
            emailId = serverMessageId,
            body = textBody,
            fromAddress = message.fromAddress ?: "",
            toAddress = emailToList.toList(),
            ccAddress = emailCcList.toList(),
            subject = message.subject ?: "",
            replyTo = inReplyTo ?: "",
            receivedDateTime = DateTimeUtils.convertToEasDateTime3339(message.timeStamp)
        )
    }
}
