/*
 * Expands stored events into Instances rows for a time window. of picks the instance length and
 * gets the starts: occurrences for a series, the event start otherwise. It keeps the starts that
 * overlap the window and aren't replaced by a changed occurrence, then derives Julian days and
 * minutes with julianDay and minuteOfDay. occurrences expands the RRULE through ical4j, adds
 * RDATE, removes EXDATE and clips the result to the window.
 */
package com.brivirix.hd3.data.calendar

import android.content.ContentValues
import com.android.eascalendarcommon.Duration
import com.brivirix.hd3.data.ical.parser.ICalDateUtils
import com.brivirix.hd3.domain.entity.EventEntity
import java.util.Calendar
import java.util.TimeZone
import net.fortuna.ical4j.model.DateTime
import net.fortuna.ical4j.model.Recur
import net.fortuna.ical4j.model.parameter.Value

/**
 * The instances of an event in a range of time (ms), as the rows of Instances: a single event's
 * one, or a series' occurrences (RRULE and RDATE, less EXDATE and the occurrences that its changed
 * ones replace), each with the days (Julian) and minutes of the day it begins and ends in the local
 * zone; an all-day event's in UTC. A cancelled event has none.
 */
object CalendarInstances {
    private const val DAY = 24 * 60 * 60 * 1000L
    private const val EPOCH_JULIAN_DAY = 2440588L
    private const val CANCELED = 2L
    private val UTC: TimeZone = TimeZone.getTimeZone("UTC")

    /** The Julian day [millis] falls on in [zone]. */
    fun julianDay(millis: Long, zone: TimeZone): Long = Math.floorDiv(millis + zone.getOffset(millis), DAY) + EPOCH_JULIAN_DAY

    /** The first moment (ms) of Julian day [day] in [zone]. */
    fun startOfJulianDay(day: Long, zone: TimeZone): Long {
        // Example: day 2440588 gives utc 0, the UTC midnight that starts 1970-01-01.
        val utc = (day - EPOCH_JULIAN_DAY) * DAY
        // The offset is taken at the local moment, not at UTC midnight, so a day near a DST change
        // still begins at local midnight. In UTC+2, day 2440588 begins at -7200000.
        return utc - zone.getOffset(utc - zone.getOffset(utc))
    }

    /** The instances of [event] that meet [begin, end]; [replaced] are the original starts of its changed occurrences. */
    fun of(event: EventEntity, replaced: Set<Long>, begin: Long, end: Long, localZone: TimeZone): List<ContentValues> {
        val start = event.dtStart ?: return emptyList()
        if (event.status == CANCELED) return emptyList()
        val recurring = !event.rrule.isNullOrEmpty() || !event.rdate.isNullOrEmpty()
        // A single event prefers DTEND minus start, while a series prefers DURATION and falls back
        // to DTEND. With neither, the instance has length 0.
        val length = (if (recurring) null else event.dtEnd?.minus(start))
            ?: event.duration?.takeIf { it.isNotEmpty() }?.let { Duration().apply { parse(it) }.millis }
            ?: event.dtEnd?.minus(start) ?: 0
        val zone = if (event.allDay == 1) UTC else localZone
        // The search starts length earlier, so an occurrence that began before begin but still
        // runs into the window is found.
        val starts = if (recurring) occurrences(event, start, begin - length, end) else listOf(start)
        // An instance is kept when it starts at or before end and ends at or after begin, so one
        // that only touches an edge counts.
        return starts.filter { it !in replaced && it <= end && it + length >= begin }.map { instanceStart ->
            ContentValues().apply {
                put("event_id", event.id)
                put("begin", instanceStart)
                put("end", instanceStart + length)
                val startDay = julianDay(instanceStart, zone)
                var endDay = julianDay(instanceStart + length, zone)
                var endMinute = minuteOfDay(instanceStart + length, zone)
                // An instance that ends at midnight ends at the last minute of the day before.
                if (endMinute == 0L && endDay > startDay) {
                    // Example: 22:00 to 00:00 of the next day gets endDay equal to startDay and
                    // endMinute 1440.
                    endMinute = 24 * 60L
                    endDay--
                }
                put("startDay", startDay)
                put("endDay", endDay)
                put("startMinute", minuteOfDay(instanceStart, zone))
                put("endMinute", endMinute)
            }
        }
    }

    private fun minuteOfDay(millis: Long, zone: TimeZone): Long =
        Calendar.getInstance(zone).apply { timeInMillis = millis }.let { it.get(Calendar.HOUR_OF_DAY) * 60L + it.get(Calendar.MINUTE) }

    /** The series' starts from [from] to [to], in its own zone (an all-day one's in UTC). */
    private fun occurrences(event: EventEntity, start: Long, from: Long, to: Long): List<Long> {
        // With no zone (an all-day event, or no eventTimezone) every time is UTC.
        val zone = event.eventTimezone?.takeIf { event.allDay != 1 }?.let { ICalDateUtils.ical4jTimeZone(it) }
        // In times, an 8-character value is a DATE read as UTC midnight, and any other value is
        // read in the event's zone. A value that fails to parse is dropped.
        fun time(millis: Long) = DateTime(millis).apply { if (zone != null) timeZone = zone else isUtc = true }
        fun times(list: String?): List<Long> = list?.split(",")?.mapNotNull { value ->
            runCatching { (if (value.length == 8) DateTime(value + "T000000Z") else DateTime(value.trim(), zone)).time }.getOrNull()
        }.orEmpty()
        val seed = time(start)
        // The RRULE: prefix is stripped so only the rule value reaches Recur. The period end is to
        // + 1, and the filter below still bounds every start to [from, to].
        val dates = event.rrule?.takeIf { it.isNotEmpty() }?.let { rule ->
            Recur(rule.removePrefix("RRULE:")).getDates(seed, time(from), time(to + 1), Value.DATE_TIME).map { it.time }
        }.orEmpty() + times(event.rdate)
        val excluded = times(event.exdate).toSet()
        // RDATE values aren't bound by the period, so every start is clipped here. distinct drops
        // an RDATE that repeats a rule date.
        return dates.filter { it !in excluded && it >= from && it <= to }.distinct().sorted()
    }
}
