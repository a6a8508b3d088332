/*
 * Lists the chat toast kinds; the entries carry no data.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatToastType {
    ChatReturn,
    ChatNewMessage,
    ChatLatestBottom,
}
