/*
 * Maps each kind of chat packet to its text prefix and splits a raw packet shaped like
 * prefix:payload into its kind and the text after the first colon.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatPacketType(val value: String) {
    System("system"),
    Message("message"),
    Comment("comment"),
    Reaction("reaction"),
    Error("error"),
    Success("success"),
    ChatRoom("chat_room"),
    Typing("typing"),
    Read("read")
    ;

    companion object {
        fun of(packet: String): Pair<ChatPacketType, String>? {
            val index = packet.indexOfFirst { c ->
                c == ':'
            }

            // A missing colon (-1) or a colon at the start (0) leaves no prefix, so the packet is
            // rejected; "typing:abc" gives Typing with "abc".
            if (index <= 0) {
                return null
            }

            val command = packet.substring(0, index)
            val type = values().firstOrNull { p ->
                p.value == command
            } ?: return null

            return Pair(type, packet.substring(index + 1))
        }
    }
}
