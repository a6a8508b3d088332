/*
 * Stores several folder flags as bits of one Int; each predicate tests one bit, and value builds a
 * mask for setting or clearing a bit.
 */
package com.brivirix.hd3.domain.model

// Bit flags: 1 = trash, 2 = archive, 4 = sent, 8 = junk
object ThreadFilter {
    /**
     * Only the sent bit is set.
     */
    const val SHOW_DEFAULT = 4

    fun value(value: Int, enable: Boolean): Int {
        // When disabled it returns the complement, e.g. value(2, false) = -3, which is every bit
        // except 2, so `and` with it clears that bit.
        return if (enable) value else value.inv()
    }

    fun isArchive(filter: Int): Boolean {
        return (filter and 2) != 0
    }

    fun isSent(filter: Int): Boolean {
        return (filter and 4) != 0
    }

    fun isJunk(filter: Int): Boolean {
        return (filter and 8) != 0
    }

    fun isTrash(filter: Int): Boolean {
        return (filter and 1) != 0
    }

    /**
     * The junk bit is not checked, so 7 returns true and 8 alone returns false.
     */
    fun isAll(filter: Int): Boolean {
        return (filter and 1) != 0 &&
            (filter and 2) != 0 &&
            (filter and 4) != 0
    }

    fun isUseFilter(filter: Int): Boolean {
        return filter != 0
    }
}
