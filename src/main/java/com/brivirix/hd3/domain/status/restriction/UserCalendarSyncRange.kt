/*
 * Maps stored integer codes to calendar sync ranges, each paired with a separate sync range status
 * number; LastMonth is the default and SixMonth the maximum.
 */
package com.brivirix.hd3.domain.status.restriction

enum class UserCalendarSyncRange(val value: Int, val syncRangeStatus: Int) {
    All(0, 0),
    LastTwoWeeks(1, 4),
    LastMonth(2, 5),
    SixMonth(3, 7);


    companion object {
        @JvmField
        val defaultRange: UserCalendarSyncRange =  LastMonth

        @JvmField
        val maxRange: UserCalendarSyncRange =  SixMonth

        @JvmStatic
        fun of(value: Int): UserCalendarSyncRange {
            // Any code that matches no entry, such as 7, returns defaultRange (LastMonth) instead
            // of throwing.
            return values().firstOrNull {
                it.value == value
            } ?: defaultRange
        }
    }
}
