/*
 * Lists reminder choices for all-day events as minute counts, with -1 for never, and finds one
 * from its count.
 */
package com.brivirix.hd3.domain.model.calendar

enum class ReminderTimeForAllDay(val value: Int) {
    Never(-1),
    /**
     * Both values are in minutes: 15 * 60 is 900 and 7 * 60 is 420, so value(900) returns BeforeAM
     * and unmatched counts return null.
     */
    BeforeAM(15 * 60),
    BeforePM(7 * 60),
    Before1Week(9540)
    ;

    companion object {
        fun value(time: Int): ReminderTimeForAllDay? {
            for (type in entries) {
                if (type.value == time) {
                    return type
                }
            }
            return null
        }
    }
}
