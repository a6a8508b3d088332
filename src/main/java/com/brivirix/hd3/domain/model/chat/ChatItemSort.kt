/*
 * Sort directions; ChatItemFilterType.sortQuery branches on these entries, not on value.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatItemSort(val value: String) {
    Asc("asc"),
    Desc("desc")
}
