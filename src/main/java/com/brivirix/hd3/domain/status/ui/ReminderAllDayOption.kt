/*
 * Options for when to remind about an all-day item, each holding a minute offset back from that
 * day's midnight. Lookups go by ordinal, from an Int or a numeric string, or by the offset itself.
 */
package com.brivirix.hd3.domain.status.ui

import com.brivirix.hd3.domain.debug.NPDebug

enum class ReminderAllDayOption(val time: Int) {
    Never(-1), // none option
    /**
     * Worked example: 24 * 60 - 540 = 900 minutes before midnight, which is 09:00 on the previous
     * day.
     */
    DayBeforeAM(-540 + 24 * 60 * 1), // 09:00 the day before
    DayBeforePM(-1020 + 24 * 60 * 1), // 17:00 the day before
    OneWeekBefore(-540 + 24 * 60 * 7) // 09:00 one week before
    ;

    companion object {
        @JvmStatic
        fun of(value: Int): ReminderAllDayOption {
            // A negative index falls back to DayBeforePM, not Never.
            if (value < 0) {
                return DayBeforePM
            }

            return values()[value]
        }

        @JvmStatic
        fun of(value: String): ReminderAllDayOption {
            return values()[value.toInt()]
        }

        @JvmStatic
        fun value(time: Int): ReminderAllDayOption {
            // Matches on the offset, so -1 returns Never.
            for (type in values()) {
                if (type.time == time) {
                    return type
                }
            }

            throw NPDebug.shouldNotBeHere()
        }
    }
}
