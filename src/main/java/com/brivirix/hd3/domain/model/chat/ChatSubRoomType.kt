/*
 * Kinds of chat sub-room: main, one-to-one or multi.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatSubRoomType {
    Main,
    OneToOne,
    Multi
}
