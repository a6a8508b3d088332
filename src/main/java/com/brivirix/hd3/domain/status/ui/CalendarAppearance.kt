/*
 * Converts an ordinal, given as an Int or a numeric string, to a calendar appearance weight.
 */
package com.brivirix.hd3.domain.status.ui

enum class CalendarAppearance {
    Light,
    Bold;

    companion object {
        @JvmStatic
        fun of(value: Int): CalendarAppearance {
            // Only 0 (Light) and 1 (Bold) are valid; any other value throws.
            return values()[value]
        }

        @JvmStatic
        fun of(value: String): CalendarAppearance {
            return values()[Integer.parseInt(value)]
        }
    }
}
