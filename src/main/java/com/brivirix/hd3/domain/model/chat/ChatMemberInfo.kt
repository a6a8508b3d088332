/*
 * Holds a chat member's name, email and optional photo URL.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable

data class ChatMemberInfo(
    val name: String,
    val email: String,
    val photoUrl: String?
) : Parcelable
