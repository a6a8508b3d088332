/*
 * Parcelable argument bundle that carries a chat room's identity, options, type, access role and
 * member flags; most room fields may be null.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable

data class ChatRoomUiArg(
    val chatRoomId: Long?,
    val title: String?,
    val primaryId: String?,
    val options: ChatRoomOptions?,
    val roomType: ChatRoomType?,
    val roomAccessRole: ChatRoomAccessRole?,
    val primaryAccount: Boolean,
    val memberCount: Int,
    val canSearch: Boolean,
    val archive: Boolean
) : Parcelable
