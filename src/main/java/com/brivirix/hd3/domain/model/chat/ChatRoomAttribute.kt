/*
 * Each attribute is a distinct single-bit flag, so attributes can be OR-combined into one Int.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatRoomAttribute(val value: Int) {
    Mute(1 shl 0),
    System(1 shl 1),
    LatestMessageWithEmail(1 shl 2),
    Favorite(1 shl 3),
    Private(1 shl 4),
    ;
}
