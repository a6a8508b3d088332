/*
 * Decodes an integer bit mask into the chat room attributes it contains.
 */
package com.brivirix.hd3.domain.model.chat

fun Int.toChatAttributes(): List<ChatRoomAttribute> {
    if (this == 0) {
        return emptyList()
    }

    val result = mutableListOf<ChatRoomAttribute>()

    ChatRoomAttribute.values().forEach { attribute ->
        if (attribute.value and this != 0) {
            result += attribute
        }
    }

    return result
}
