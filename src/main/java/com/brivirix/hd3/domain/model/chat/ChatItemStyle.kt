/*
 * Display styles for a chat item, with no stored string codes.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatItemStyle {
    Email,
    Message,
    Attachment
}
