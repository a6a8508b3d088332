/*
 * Reply modes decoded from stored ordinals; negative numbers default to ReplyAll.
 */
package com.brivirix.hd3.domain.status.ui

enum class Replies {
    Reply,
    ReplyAll;

    companion object {
        @JvmStatic
        fun of(value: Int): Replies {
            if (value < 0) {
                return ReplyAll
            }

            return values()[value]
        }

        @JvmStatic
        fun of(value: String): Replies {
            // Parses the text with toInt, then indexes the same ordinal list.
            return values()[value.toInt()]
        }
    }
}
