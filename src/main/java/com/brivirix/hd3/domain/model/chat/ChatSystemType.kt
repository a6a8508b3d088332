/*
 * Maps system type strings to entries by their value, and groups the member events.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatSystemType(val value: String) {
    Enter("enter_member"),
    Leave("leave_member"),
    Add("add_member"),
    Unknown("unknown"),
    UpdateChatRoom("update_chat_room"),
    UpdateFile("update_file"),
    ConvertChatRoom("convert_chat_room")
    ;

    companion object {
        fun of(value: String): ChatSystemType {
            // Any string that matches no entry becomes Unknown instead of null.
            return ofOrNull(value) ?: Unknown
        }

        /**
         * A null or unmatched value finds no entry and returns null.
         */
        fun ofOrNull(value: String?): ChatSystemType? {
            return values().firstOrNull {
                it.value == value
            }
        }
    }

    /**
     * Enter, Leave and Add count as member changes.
     */
    fun isMemberChanged(): Boolean {
        return when (this) {
            Enter,
            Leave,
            Add,
            -> true
            else -> false
        }
    }
}
