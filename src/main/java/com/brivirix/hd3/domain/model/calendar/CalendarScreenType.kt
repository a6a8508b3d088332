/*
 * Names the four screens a calendar view can show, one constant each.
 */
package com.brivirix.hd3.domain.model.calendar

enum class CalendarScreenType {
    MONTH, WEEK, DAY, SEARCH
}
