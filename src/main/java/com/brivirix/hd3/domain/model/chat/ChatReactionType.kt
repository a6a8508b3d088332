/*
 * Lists the chat reaction kinds, each tied to a fixed integer code.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatReactionType (val value: Int) {
    Ok(0),
    Like(1),
    Heart(2),
    Laugh(3),
    Surprised(4),
    Sad(5),
    Angry(6),
    Custom(7);


    companion object {
        /**
         * Any code without a match, such as 9, falls back to Like instead of failing.
         */
        fun of(value: Int) =
            values().firstOrNull { it.value == value } ?: Like
    }
}
