/*
 * Parcelable chat comment arguments; emailRawId defaults to -1, and chatItemPosition defaults to
 * null.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable
import com.rework.foundation.platform.Parcelize

@Parcelize
data class ChatCommentArgs(
    val chatRoomId: Long,
    val chatItemServerId: String?, // 없을 수 있음
    val emailRawId: Long = -1L,
    val chatItemPosition: String? = null,
): Parcelable
