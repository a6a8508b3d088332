/*
 * Lists week-start choices, each holding its java.time.DayOfWeek number (Monday 1 to Sunday 7),
 * with -1 for the locale default.
 */
package com.brivirix.hd3.domain.model.calendar

import java.time.DayOfWeek

enum class FirstDayOfWeek(val value: Int) {
    LocaleDefault(-1),
    Saturday(DayOfWeek.SATURDAY.value),
    Sunday(DayOfWeek.SUNDAY.value),
    Monday(DayOfWeek.MONDAY.value)
}
