/*
 * Parcelable result holding one nullable flag for whether chat is enabled.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable

data class ChatRoomUiResult(
    val chatEnable: Boolean?
) : Parcelable
