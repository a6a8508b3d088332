/*
 * Renders an Int as a six-digit uppercase RGB hex string.
 */
package com.brivirix.hd3.domain.extension

/**
 * The mask drops the top byte, such as alpha, so 0xFF336699 gives "336699".
 */
fun Int.toHexColor(): String {
    return String.format("%06X", 0xFFFFFF and this)
}
