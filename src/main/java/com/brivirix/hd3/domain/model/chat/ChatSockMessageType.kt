/*
 * Socket message kinds, each paired with its string key.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatSockMessageType(val key: String) {
    Read("read"),
    Typing("typing")
}
