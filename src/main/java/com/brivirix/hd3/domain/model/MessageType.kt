/*
 * Message kinds, with a lookup that turns a stored ordinal back into a value.
 */
package com.brivirix.hd3.domain.model

import kotlin.jvm.JvmStatic

enum class MessageType {
    Other,
    Gmail,
    Chat,
    Schedule;

    companion object {
        @JvmStatic
        fun of(ordinal: Int): MessageType {
            // Ordinals follow declaration order, so Schedule is 3; an unknown value such as 7 or
            // -1 maps to Other.
            return values().firstOrNull { it.ordinal == ordinal } ?: Other
        }
    }
}
