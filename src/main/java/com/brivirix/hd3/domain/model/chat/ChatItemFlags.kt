/*
 * Maps integer flag codes to chat item states.
 */
package com.brivirix.hd3.domain.model.chat

import com.brivirix.hd3.domain.debug.NPDebug

enum class ChatItemFlags(val value: Int) {
    Delete(0),
    Active(1),
    Edit(2);

    companion object {
        /**
         * Null maps to Active; a non-null code that matches no entry, e.g. 5, throws the result of
         * NPDebug.shouldNotBeHere().
         */
        fun of(value: Int?): ChatItemFlags {
            value?.let { flags ->
                return values().firstOrNull { it.value == flags} ?: throw NPDebug.shouldNotBeHere()
            } ?: return Active
        }
    }
}
