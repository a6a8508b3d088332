/*
 * Converts a stored ordinal to when a conversation is marked read: 0 means immediately and 1 means
 * never automatically.
 */
package com.brivirix.hd3.domain.status.ui

enum class ConversationMarkReadOption {
    Immediately,
    NeverAutomatically;

    companion object {
        @JvmStatic
        fun of(value: Int): ConversationMarkReadOption {
            return values()[value]
        }
    }
}
