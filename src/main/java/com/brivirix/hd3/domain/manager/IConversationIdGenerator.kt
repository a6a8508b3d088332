/*
 * Takes mail or SMS message lists without returning anything, and can also produce a standalone id
 * string.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.MessageEntity

interface IConversationIdGenerator {

    fun generate(messages: List<MessageEntity>)

    fun generateSMS(messages: List<MessageEntity>)

    fun generate(): String

    companion object {
        /**
         * TARGET_BASE and TARGET_MESSAGE share the value 0, so they cannot be told apart by value.
         */
        const val TARGET_BASE = 0
        const val TARGET_MESSAGE = 0
        const val TARGET_MESSAGE_MIME = 1
        const val TARGET_SMS = 2
    }
}
