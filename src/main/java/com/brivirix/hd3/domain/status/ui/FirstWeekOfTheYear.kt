/*
 * Converts stored ordinals, given as an Int or a string, to the rule that picks the first week of
 * the year.
 */
package com.brivirix.hd3.domain.status.ui

enum class FirstWeekOfTheYear {
    FirstDay,
    FirstFourDayWeek,
    FirstFullWeek;

    companion object {
        @JvmStatic
        fun of(value: Int): FirstWeekOfTheYear {
            // Negative values map to FirstDay, while 1 gives FirstFourDayWeek and 2 gives
            // FirstFullWeek.
            if (value < 0) {
                return FirstDay
            }

            return values()[value]
        }

        @JvmStatic
        fun of(value: String): FirstWeekOfTheYear {
            return values()[Integer.parseInt(value)]
        }
    }
}
