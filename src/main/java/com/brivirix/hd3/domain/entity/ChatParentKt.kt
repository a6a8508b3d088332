/*
 * Provides helpers for chat parents and items: a log line, a draft key and a reply snapshot.
 */
@file:JvmName("ChatParentKt")

package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.model.chat.ChatItemParentType
import com.brivirix.hd3.domain.model.chat.ChatReply

fun ChatParent.toLog(): String {
    return "type:${type},rawId:${rawId},chatRoomId:${chatRoomId},serverId:${serverId}"
}

fun ChatParent.createDraftId(): String {
    // Room drafts are keyed by room only, while other parents also add serverId; for example, room
    // 7 and server id m1 give "chat_message_draft_id:7:m1".
    return if (type == ChatItemParentType.Room) "chat_room_draft_id:$chatRoomId" else "chat_message_draft_id:$chatRoomId:$serverId"
}

fun ChatItemEntity.toChatReply(): ChatReply {
    // The display name falls back to the raw sender when senderMember or its name is null.
    return ChatReply(
        serverId,
        senderMember?.name ?: sender,
        sender,
        content,
        files?.listNames()
    )
}
