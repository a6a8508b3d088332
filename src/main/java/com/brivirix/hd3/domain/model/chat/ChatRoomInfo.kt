/*
 * Summarises one chat room, identified by chatRoomId and accountKey, as a Parcelable value.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable

data class ChatRoomInfo(
    val chatRoomId: Long,
    val chatRoomType: ChatRoomType,
    val accountKey: Long,
    val roomId: String,
    val memberCount: Int,
    val displayName: String?,
    val accessRole: ChatRoomAccessRole
) : Parcelable
