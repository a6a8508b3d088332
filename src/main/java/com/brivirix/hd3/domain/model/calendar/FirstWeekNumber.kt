/*
 * Lists three choices for the first week of a year, carrying the integers 1, 4 and 7.
 */
package com.brivirix.hd3.domain.model.calendar

enum class FirstWeekNumber(val value: Int) {
    DayOfTheYear(1),
    FourDayWeekOfTheYear(4),
    FullWeekDayOfTheYear(7)
}
