/*
 * Carries the room facts that createWorkspacePermission reads: room type, archive flag, an access
 * role defaulting to Private and an optional member type.
 */
package com.brivirix.hd3.domain.model.workspace

import com.brivirix.hd3.domain.model.chat.ChatMemberType
import com.brivirix.hd3.domain.model.chat.ChatRoomAccessRole
import com.brivirix.hd3.domain.model.chat.ChatRoomType

data class ChatMemberOfRoomAttribute(
    val roomType: ChatRoomType,
    val archive: Boolean,
    val accessRole: ChatRoomAccessRole = ChatRoomAccessRole.Private,
    val memberType: ChatMemberType? = null,
)
