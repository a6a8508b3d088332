/*
 * Maps integer room status codes to enum values.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatRoomStatus(val value: Int) {
    Active(1),
    Deleted(0);
    companion object {
        /**
         * Null or unknown codes, such as 5, resolve to Active.
         */
        fun of(value: Int?): ChatRoomStatus {
            if (value == null) {
                return Active
            }

            return values().firstOrNull { it.value == value } ?: Active
        }
    }
}
