package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.model.chat.ChatItemParentType
import com.brivirix.hd3.domain.model.chat.ChatParentMetaData

/**
 * Shared identity of a room or message item; type selects the draft id format in createDraftId.
 */
interface ChatParent {
    /**
     * DB index
     */
    val rawId: Long
    /**
     * 방 Id
     */
    val chatRoomId: Long
    /**
     * 계정 key.
     */
    val accountKey: Long
    /**
     * 메타 데이터
     */
    val metaData: ChatParentMetaData?
    /**
     * 서버 메시지 ID
     */
    val serverId: String
    /**
     * Item 타입
     */
    val type: ChatItemParentType
}
