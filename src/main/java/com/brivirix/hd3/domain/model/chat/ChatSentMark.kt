/*
 * Enumerates the sent-status marks a chat message can carry.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatSentMark {
    Unknown,
    Sent,
    ReadAll
}
