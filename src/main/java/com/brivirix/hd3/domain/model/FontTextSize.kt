/*
 * Restores a font size from its ordinal; an out-of-range ordinal throws.
 */
package com.brivirix.hd3.domain.model

enum class FontTextSize {
    Small, Normal, Large, Larger;

    companion object {
        @JvmStatic
        fun of(ordinal: Int) = values()[ordinal]
    }
}
