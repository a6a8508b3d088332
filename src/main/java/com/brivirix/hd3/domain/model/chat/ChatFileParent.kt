/*
 * Parcelable link from a chat file to a message or comment parent.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable

data class ChatFileParent(
    val rawId: Long,
    val type: ChatFileParentType,
    val serverId: String? = null,
    val commentParent: Boolean = false
) : Parcelable
