/*
 * Turns a date filter choice into a start and end epoch-millisecond pair, both taken from the
 * current moment in the default time zone.
 */
package com.brivirix.hd3.domain.model.virtual

import org.joda.time.DateTimeConstants
import org.joda.time.MutableDateTime

enum class DateFilter {
    Today, ThisWeek, Upcoming7Days;

    fun toMillis(): Pair<Long, Long> {
        return when (this) {
            Today -> {
                val current = MutableDateTime.now()
                current.hourOfDay = 0
                current.minuteOfHour = 0
                current.secondOfMinute = 0
                current.millisOfSecond = 0
                val start = current.millis
                current.hourOfDay = 23
                current.minuteOfHour = 59
                current.secondOfMinute = 59
                // End lands at 23:59:59.059 of today.
                current.millisOfSecond = 59
                val end = current.millis
                Pair(start, end)
            }
            ThisWeek -> {
                val current = MutableDateTime.now()
                // Joda weeks run Monday to Sunday, so this moves within the current week: on a
                // Wednesday it goes back two days, and the later SUNDAY step goes forward to four
                // days after that Wednesday.
                current.dayOfWeek = DateTimeConstants.MONDAY
                current.hourOfDay = 0
                current.minuteOfHour = 0
                current.secondOfMinute = 0
                current.millisOfSecond = 0
                val start = current.millis
                current.dayOfWeek = DateTimeConstants.SUNDAY
                current.hourOfDay = 23
                current.minuteOfHour = 59
                current.secondOfMinute = 59
                current.millisOfSecond = 59
                val end = current.millis
                Pair(start, end)
            }
            Upcoming7Days -> {
                val current = MutableDateTime.now()
                current.hourOfDay = 0
                current.minuteOfHour = 0
                current.secondOfMinute = 0
                current.millisOfSecond = 0
                val start = current.millis
                // Start stays today's midnight while end moves a week ahead, ending at
                // 23:59:59.000 of that day, eight calendar days in all.
                current.addDays(7)
                current.hourOfDay = 23
                current.minuteOfHour = 59
                current.secondOfMinute = 59
                current.millisOfSecond = 0
                val end = current.millis
                Pair(start, end)
            }
        }
    }
}
