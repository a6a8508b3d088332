/*
 * Realtime read event carrying a chat room id, a message id and the who string.
 */
package com.brivirix.hd3.domain.model.chat

data class RealtimeRead (
    val chatRoomId: Long,
    val messageId: String,
    val who: String
)
