package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.manager.RecurrenceManager
import com.brivirix.hd3.domain.manager.RecurrenceManager.Columns.Companion as Columns
import com.brivirix.nfm.Time
import java.util.Calendar
import java.util.TimeZone
import net.fortuna.ical4j.model.DateTime
import net.fortuna.ical4j.model.Recur
import net.fortuna.ical4j.model.WeekDay
import net.fortuna.ical4j.model.parameter.Value

/**
 * RFC 5545 recurrence rules as ActiveSync describes a recurrence (type, interval, occurrences,
 * days of the week as a bit mask from Sunday = 1, day and week of the month, month, until).
 */
class RecurrenceManagerImpl : RecurrenceManager {
    override fun recurrenceFromRrule(recurRule: String, recurStart: Long, timezone: TimeZone?): MutableMap<String, String> {
        val recur = Recur(recurRule)
        val start = Calendar.getInstance(timezone ?: TimeZone.getDefault()).apply { timeInMillis = recurStart }
        val map = mutableMapOf<String, String>()
        val days = recur.dayList.orEmpty()
        val dayMask = days.fold(0) { mask, day -> mask or (1 shl (WeekDay.getCalendarDay(day) - 1)) }
        val nth = days.firstOrNull { it.offset != 0 }?.offset ?: recur.setPosList.orEmpty().firstOrNull()
        val type = when (recur.frequency) {
            Recur.Frequency.DAILY -> 0
            Recur.Frequency.WEEKLY -> 1
            Recur.Frequency.MONTHLY -> if (days.isNotEmpty()) 3 else 2
            Recur.Frequency.YEARLY -> if (days.isNotEmpty()) 6 else 5
            else -> return map
        }
        map[Columns.RECURRENCE_TYPE] = type.toString()
        if (recur.interval > 1) map[Columns.RECURRENCE_INTERVAL] = recur.interval.toString()
        if (recur.count > 0) map[Columns.RECURRENCE_OCCURRENCES] = recur.count.toString()
        recur.until?.let { until ->
            map[Columns.RECURRENCE_UNTIL] = recurrenceUntilToEasUntil(if (until is DateTime) until.toString() else "$until")!!
        }
        when (type) {
            1 -> map[Columns.RECURRENCE_DAY_OF_WEEK] = (if (dayMask != 0) dayMask else 1 shl (start.get(Calendar.DAY_OF_WEEK) - 1)).toString()
            2, 5 -> map[Columns.RECURRENCE_DAY_OF_MONTH] = (recur.monthDayList.orEmpty().firstOrNull() ?: start.get(Calendar.DAY_OF_MONTH)).toString()
            3, 6 -> {
                map[Columns.RECURRENCE_DAY_OF_WEEK] = dayMask.toString()
                map[Columns.RECURRENCE_WEEK_OF_MONTH] = (if (nth == null || nth < 0) 5 else nth).toString()
            }
        }
        if (type >= 5) {
            map[Columns.RECURRENCE_MONTH_OF_YEAR] = (recur.monthList.orEmpty().firstOrNull()?.monthOfYear ?: (start.get(Calendar.MONTH) + 1)).toString()
        }
        return map
    }

    override fun recurrenceFromRrule2(recurRule: String, recurStart: Long): MutableMap<String, String> =
        recurrenceFromRrule(recurRule, recurStart, null)

    override fun tokenFromRrule(rrule: String, token: String): String? =
        rrule.removePrefix("RRULE:").split(";").firstOrNull { it.substringBefore("=").equals(token, true) }?.substringAfter("=")

    /** A date (yyyyMMdd) or date-time of UNTIL in the form ActiveSync takes (yyyyMMdd'T'HHmmss'Z'). */
    override fun recurrenceUntilToEasUntil(until: String?): String? = when {
        until.isNullOrEmpty() -> null
        until.length == 8 -> until + "T000000Z"
        until.endsWith("Z") -> until
        else -> until + "Z"
    }

    override fun untilToCountFromRrule(rrule: String, count: Int): String? = replaceToken(rrule, "UNTIL", "COUNT", count.toString()) ?: rrule

    /** The rule with its UNTIL replaced by the number of occurrences from [dtStart] up to it. */
    override fun untilToCountFromRrule(dtStart: Time, rrule: String): String? {
        val recur = Recur(rrule.removePrefix("RRULE:"))
        val until = recur.until ?: return rrule
        val start = DateTime(dtStart.toMillis(false))
        val count = recur.getDates(start, start, DateTime(until.time + 1), Value.DATE_TIME).size
        return untilToCountFromRrule(rrule, count)
    }

    override fun replaceCountFromRRule(rrule: String?, count: String): String? {
        rrule ?: return null
        return replaceToken(rrule, "COUNT", "COUNT", count) ?: "$rrule;COUNT=$count"
    }

    /** Whether an occurrence of the rule is still going on or begins before today ends. */
    override fun existTodayNextOccurrenceTime(rrule: String, eventStartTime: Long, durationMillis: Long): Boolean {
        val now = System.currentTimeMillis()
        val endOfDay = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59); set(Calendar.SECOND, 59)
        }.timeInMillis
        val start = DateTime(eventStartTime)
        return Recur(rrule.removePrefix("RRULE:")).getDates(start, DateTime(now - durationMillis), DateTime(endOfDay), Value.DATE_TIME)
            .any { it.time + durationMillis > now }
    }

    private fun replaceToken(rrule: String, from: String, to: String, value: String): String? {
        val parts = rrule.split(";")
        if (parts.none { it.substringBefore("=").equals(from, true) }) return null
        return parts.joinToString(";") { if (it.substringBefore("=").equals(from, true)) "$to=$value" else it }
    }
}
