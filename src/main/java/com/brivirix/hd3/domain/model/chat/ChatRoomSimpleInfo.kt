/*
 * Bundles the summary fields of one chat room, including its type and attributes, into a
 * parcelable value with value equality.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable

data class ChatRoomSimpleInfo(
    val sender: String,
    val chatRoomId: Long,
    val chatRoomMembers: String?,
    val favoriteOrder: Int,
    val roomType: ChatRoomType,
    val roomAttribute: List<ChatRoomAttribute>,
    val title: String?,
    val primaryId: String,
    val dateMs: Long
): Parcelable
