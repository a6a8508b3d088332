/*
 * Maps a stored integer to Email or Calendar by ordinal; any other value throws
 * IllegalArgumentException.
 */
package com.brivirix.hd3.domain.model

enum class SearchType {
    Email,
    Calendar;

    companion object {
        fun of(target: Int): SearchType {
            for (type in values()) { if (type.ordinal == target) { return type } }
            throw IllegalArgumentException("Unsupport search type $target")
        }
    }
}
