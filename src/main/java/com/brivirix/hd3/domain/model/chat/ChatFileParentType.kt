/*
 * Maps the wire strings "message" and "comment" to parent types.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatFileParentType(val value: String) {
    Message("message"),
    Comment("comment");

    companion object {
        fun of(value: String?): ChatFileParentType? {
            // Null, blank and unmatched strings all yield null, and matching is case-sensitive.
            if (value.isNullOrBlank()) {
                return null
            }

            return entries.find { it.value == value }
        }
    }
}
