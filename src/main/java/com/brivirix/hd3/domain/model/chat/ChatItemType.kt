/*
 * Maps string codes to chat item kinds, with lookups that fall back when no entry matches.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatItemType(val value: String) {
    Message("message"),
    Comment("comment"),
    Email("mail"),
    System("system"),
    File("file")
    ;

    companion object {
        fun of(value: String): ChatItemType {
            return values().firstOrNull { it.value == value } ?: Message
        }

        /**
         * Same lookup as the one-argument of, but the caller picks the fallback, e.g. of("x",
         * File) returns File.
         */
        fun of(value: String, default: ChatItemType): ChatItemType {
            return values().firstOrNull { it.value == value } ?: default
        }
    }
}
