/*
 * Enumerates the send states of a chat item, with no stored codes.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatItemSendStatus {
    Unknown,
    Pending,
    Done,
    Failed
}
