/*
 * Maps string codes of a chat item's parent to enum entries, and converts each entry to a
 * broadcast type or an item type. String lookup falls back to Message for unknown codes.
 */
package com.brivirix.hd3.domain.model.chat

import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.interactor.interactors.ChatBroadcastType

enum class ChatItemParentType(val value: String) {
    Message("message"),
    Email("mail"),
    Room("room"),
    Comment("comment"),
    System("system");

    /**
     * Only Comment maps to ChatBroadcastType.Comment; every other entry, including Room and
     * System, broadcasts as Message.
     */
    fun toBroadcastType(): ChatBroadcastType {
        return when (this) {
            Message -> {
                ChatBroadcastType.Message
            }
            Email -> {
                ChatBroadcastType.Message
            }
            Room -> {
                ChatBroadcastType.Message
            }
            Comment -> {
                ChatBroadcastType.Comment
            }
            System -> {
                ChatBroadcastType.Message
            }
        }
    }

    /**
     * Room has no item type and throws the result of NPDebug.shouldNotBeHere(), so callers must
     * rule out Room parents first.
     */
    fun toType(): ChatItemType {
        return when (this) {
            Message -> {
                ChatItemType.Message
            }
            Email -> {
                ChatItemType.Email
            }
            Room -> {
                throw NPDebug.shouldNotBeHere()
            }
            Comment -> {
                ChatItemType.Comment
            }
            System -> {
                ChatItemType.System
            }
        }
    }

    companion object {
        /**
         * Unmatched codes, e.g. "file", return Message rather than failing.
         */
        fun of(value: String): ChatItemParentType {
            return values().firstOrNull { it.value == value } ?: Message
        }
    }
}
