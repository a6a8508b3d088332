/*
 * Parcelable record of an email in a thread, with its ids and two flags.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable

data class ChatEmailInThread(
    val rawId: Long,
    val internetMessageId: String?,
    val selected: Boolean,
    val canChat: Boolean
): Parcelable
