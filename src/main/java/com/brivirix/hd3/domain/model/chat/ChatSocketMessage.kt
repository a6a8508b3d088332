/*
 * Outgoing socket messages, each tied to one fixed type and turned into JSON by hand through
 * string templates.
 */
package com.brivirix.hd3.domain.model.chat

sealed class ChatSocketMessage(val type: ChatSockMessageType) {
    abstract fun toJson(): String

    class ReadMessage(val chatRoomId: Long, val lastMessageId: String) : ChatSocketMessage(ChatSockMessageType.Read) {

        override fun toJson(): String {
            // The room id is written as a bare number and the message id as a quoted string;
            // trimIndent strips the surrounding indentation and blank lines.
            return """
                {"chat_room_id": $chatRoomId, "message_id": "$lastMessageId"}
            """.trimIndent()
        }
    }

    class TypingMessage(private val chatRoomId: Long, private val email: String) : ChatSocketMessage(ChatSockMessageType.Typing) {

        /**
         * Same shape as the read message, with the email in place of the message id.
         */
        override fun toJson(): String {
            return """
                {"chat_room_id": $chatRoomId, "email": "$email"}
            """.trimIndent()
        }
    }
}
