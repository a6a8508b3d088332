/*
 * Carries the range, field, paging and sort settings for a chat query, and derives from range and
 * loadMore a filter string that compares the chosen field with the range's start.
 */
package com.brivirix.hd3.domain.model.chat

import com.brivirix.hd3.domain.extension.toChatDate

data class GetChatQueryParam(
    val range: ChatItemRange?,
    val targetField: ChatItemFilterType = ChatItemFilterType.CreatedTime,
    val skip: Int = 0,
    val limit: Int = 30,
    val sort: ChatItemSort = ChatItemSort.Desc,
    val loadMore: Boolean = false
) {
    /**
     * Yields "<field> lt <start>" when loadMore is set and "<field> gt <start>" otherwise, or null
     * whenever range is null, so default gives no filter.
     */
    val filter: String?
        get() {
            return when (targetField) {
                ChatItemFilterType.CreatedTime,
                ChatItemFilterType.UpdatedTime -> {
                    if (range == null) return null
                    if (loadMore) {
                        "${targetField.value} lt ${range.start.time.toChatDate(false)}"
                    } else {
                        "${targetField.value} gt ${range.start.time.toChatDate(true)}"
                    }
                }
                // Room time fields format the start time exactly as the item time fields do.
                ChatItemFilterType.RoomCreatedAt,
                ChatItemFilterType.RoomUpdatedAt -> {
                    if (range == null) return null
                    if (loadMore) {
                        "${targetField.value} lt ${range.start.time.toChatDate(false)}"
                    } else {
                        "${targetField.value} gt ${range.start.time.toChatDate(true)}"
                    }
                }
                // RoomId compares against the start's uniqueId rather than its time.
                ChatItemFilterType.RoomId -> {
                    if (range == null) return null
                    if (loadMore) {
                        "${targetField.value} lt ${range.start.uniqueId}"
                    } else {
                        "${targetField.value} gt ${range.start.uniqueId}"
                    }
                }
            }
        }

    companion object {
        val default = GetChatQueryParam(null)
    }
}
