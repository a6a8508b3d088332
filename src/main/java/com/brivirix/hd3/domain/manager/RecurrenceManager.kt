/*
 * Declares conversions between recurrence rule strings and string-to-string maps, along with
 * helpers that read one token, convert an until value, rewrite until or count parts of a rule, and
 * test whether an occurrence falls today. recurrenceFromRrule and recurrenceFromRrule2 both return
 * mutable maps, so callers may add or change entries after conversion.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.nfm.Time

import java.util.TimeZone

interface RecurrenceManager {
    /**
     * Groups recurrence key names as compile-time constants, so they can be used wherever a
     * constant expression is required.
     */
    interface Columns {
        companion object {
            const val RECURRENCE_TYPE = "recurrence_type"
            const val RECURRENCE_OCCURRENCES = "recurrence_occurrences"
            const val RECURRENCE_INTERVAL = "recurrence_interval"

            const val RECURRENCE_DAY_OF_WEEK = "recurrence_day_of_week"
            const val RECURRENCE_DAY_OF_MONTH = "recurrence_day_of_month"
            const val RECURRENCE_WEEK_OF_MONTH = "recurrence_week_of_month"
            const val RECURRENCE_MONTH_OF_YEAR = "recurrence_month_of_year"

            const val RECURRENCE_UNTIL = "recurrence_until"
        }
    }

    /**
     * Takes an optional TimeZone; recurrenceFromRrule2 drops it and takes only the rule and start
     * value.
     */
    fun recurrenceFromRrule(recurRule: String, recurStart: Long, timezone: TimeZone?): MutableMap<String, String>

    fun recurrenceFromRrule2(recurRule: String, recurStart: Long): MutableMap<String, String>

    /**
     * Returns null, going by its nullable type, when the value cannot be produced, so callers must
     * handle a missing token.
     */
    fun tokenFromRrule(rrule: String, token: String): String?

    fun recurrenceUntilToEasUntil(until: String?): String?

    fun untilToCountFromRrule(rrule: String, count: Int): String?

    fun untilToCountFromRrule(dtStart: Time, rrule: String): String?

    fun replaceCountFromRRule(rrule: String?, count: String): String?

    fun existTodayNextOccurrenceTime(rrule: String, eventStartTime: Long, durationMillis: Long): Boolean
}
