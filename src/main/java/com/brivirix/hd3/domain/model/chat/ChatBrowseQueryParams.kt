/*
 * Parcelable chat browse request whose defaults give a first page: default range, empty query, no
 * room, limit 20.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable
import com.rework.foundation.platform.Parcelize

@Parcelize
data class ChatBrowseQueryParams(
    val targetField: ChatBrowserMode,
    val range: ChatBrowseRange = ChatBrowseRange.default,
    val query: String = "",

    val chatRoomId: Long? = null,

    /*
    Limit: 페이징 사이즈, Default: 20
     */

    val limit: Int = 20,
): Parcelable
