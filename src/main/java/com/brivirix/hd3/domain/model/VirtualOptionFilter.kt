/*
 * Reads and builds bit flags in an Int option filter.
 */
package com.brivirix.hd3.domain.model

object VirtualOptionFilter {

    const val SHOW_DEFAULT = 0x4

    fun value(value: Int, enable: Boolean): Int {
        // Disabling inverts every bit: value(0x4, false) gives all bits set except 0x4.
        return if (!enable) value.inv() else value
    }

    // Archive option bit
    fun isArchive(filter: Int): Boolean {
        return (filter and 0x2) != 0
    }

    // Sent option bit
    fun isSent(filter: Int): Boolean {
        return (filter and 0x4) != 0
    }
}
