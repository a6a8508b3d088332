/*
 * Kinds of chat change that a broadcast can report.
 */
package com.brivirix.hd3.domain.interactor.interactors

enum class ChatBroadcastType {
    Member,
    Message,
    Comment,
    ParentMessage,
    ChatRoom,
    Channel,
    Typing,
    Read,
    ChatRoomChange,
}
