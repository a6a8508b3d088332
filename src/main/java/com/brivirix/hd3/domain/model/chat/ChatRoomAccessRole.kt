/*
 * Maps stored access-role strings to enum constants.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatRoomAccessRole(val value: String) {
    Private("private"),
    Public("public"),
    ;

    companion object {
        /**
         * Null or unrecognised strings fall back to Private; use ofOrNull to detect them instead.
         */
        fun of(value: String?): ChatRoomAccessRole {
            return values().firstOrNull { it.value == value } ?: Private
        }

        fun ofOrNull(value: String?): ChatRoomAccessRole? {
            return values().firstOrNull { it.value == value }
        }
    }
}
