/*
 * Restores the list mode from its ordinal; an out-of-range ordinal throws.
 */
package com.brivirix.hd3.domain.model

enum class FolderListMode {
    MultiCheckMode,
    SingleMode;

    companion object {
        @JvmStatic
        fun of(ordinal: Int) = values()[ordinal]
    }
}
