/*
 * Realtime typing event pairing a chat room id with an email.
 */
package com.brivirix.hd3.domain.model.chat

data class RealtimeTyping (
    val chatRoomId: Long,
    val email: String
)
