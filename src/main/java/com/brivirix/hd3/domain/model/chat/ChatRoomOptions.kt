/*
 * Holds per-room display flags and picks the one that governs showing detail for the room's type.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable

data class ChatRoomOptions(
    val roomType: ChatRoomType,
    val chatOnOff: Boolean,
    val showEventDetail: Boolean,
    val hasMail: Boolean
) : Parcelable {
    fun isShow(): Boolean {
        if (roomType == ChatRoomType.Mail) {
            return hasMail
        }

        if (roomType == ChatRoomType.Calendar) {
            return showEventDetail
        }

        // Channel and direct-message rooms always get false here.
        return false
    }
}
