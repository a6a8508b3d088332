/*
 * Maps the integer codes -1 through 6 to named text size styles; of() looks one up by code and
 * throws NPDebug.shouldNotBeHere() for any other number.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.debug.NPDebug
import kotlin.jvm.JvmStatic

enum class TextSizeStyle(val value: Int) {
    Unknown(-1),
    Title(0),
    Primary(1),
    Secondary(2),
    Tertiary(3),
    Extra(4),
    SmallHeadLine(5),
    HeadLine(6);

    companion object {
        @JvmStatic
        fun of(value: Int): TextSizeStyle {
            return values().firstOrNull { it.value == value } ?: throw NPDebug.shouldNotBeHere()
        }
    }
}
