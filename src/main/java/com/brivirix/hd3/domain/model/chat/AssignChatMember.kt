package com.brivirix.hd3.domain.model.chat

/**
 * There are no defaults, so callers must pass every field. lastReadMessageId may be null as well
 * as empty.
 */
data class AssignChatMember(
    /**
     * 기존 서버의 ChatMember Server ID와 새로 추가할 User ID의 LIST
     */
    val chatMembers: List<ChatRemoteMember>,

    /**
     * 기존 ChatMember에 새로운 ChatMember 추가,
     * 서버가 존재하지 않으면 ""로 설정
     */
    val lastReadMessageId: String?,

    /**
     * 방에 남아 있는 멤버들의 lastMessageId
     */
    val chatMemberLastMessageIds: List<ChatMemberLastMessageIdOfRoom>,
)
