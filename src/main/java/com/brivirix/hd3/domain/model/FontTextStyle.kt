/*
 * Maps stored integers to font styles. of scans the entries in order and throws the exception from
 * NPDebug.shouldNotBeHere for any value with no matching entry.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.debug.NPDebug

enum class FontTextStyle(val value: Int) {
    Unknown(-1),
    Product(0);

    companion object {
        @JvmStatic
        fun of(value: Int): FontTextStyle {
            values().forEach { style ->
                if (style.value == value) {
                    return style
                }
            }

            throw NPDebug.shouldNotBeHere()
        }
    }
}
