/*
 * Builds the ActiveSync Recurrence element of an appointment or meeting request from its Exchange
 * recurrence, as a single RRULE line. The frequency comes from the pattern's class and INTERVAL
 * only from interval patterns. COUNT and UNTIL are each added when the recurrence holds them. For
 * example, weekly on Monday and Wednesday every second week with no end gives
 * "RRULE:FREQ=WEEKLY;BYDAY=MO,WE;INTERVAL=2".
 */
package com.brivirix.hd3.api.ews.model

import com.brivirix.hd3.api.base.protocol.namespace.Calendar
import com.brivirix.hd3.api.base.protocol.namespace.Email
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException
import microsoft.exchange.webservices.data.core.service.item.Appointment
import microsoft.exchange.webservices.data.core.service.item.MeetingRequest
import microsoft.exchange.webservices.data.property.complex.recurrence.pattern.Recurrence
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * An Exchange recurrence as the RRULE line of the ActiveSync Recurrence element: daily, weekly (on
 * its days), monthly (on its day) or yearly, with its interval and its end (a count or a date).
 */
class EWSRecurrence {
    /**
     * Returns null when the appointment has no recurrence, so a single appointment gets no
     * element.
     */
    @Throws(ServiceLocalException::class)
    fun createRecurrenceElementFrom(app: Appointment): Calendar.RecurrenceElement? =
        app.recurrence?.let { Calendar.RecurrenceElement.createInstance(listOf(toRule(it))) }

    @Throws(ServiceLocalException::class)
    fun createRecurrenceElementFrom(meeting: MeetingRequest): Email.RecurrenceElement? =
        meeting.recurrence?.let { Email.RecurrenceElement.createInstance(listOf(toRule(it))) }

    /**
     * toRule is static so that callers can build the rule without an instance.
     */
    companion object {
        @JvmStatic
        fun toRule(recurrence: Recurrence): String {
            val parts = mutableListOf<String>()
            when (recurrence) {
                is Recurrence.DailyPattern -> parts += "FREQ=DAILY"
                is Recurrence.WeeklyPattern -> {
                    parts += "FREQ=WEEKLY"
                    // The first two letters of each day constant's name, upper-cased, make the
                    // RRULE day code, so Monday gives MO.
                    val days = recurrence.daysOfTheWeek.map { it.name.take(2).uppercase(Locale.ROOT) }
                    if (days.isNotEmpty()) parts += "BYDAY=" + days.joinToString(",")
                }
                is Recurrence.MonthlyPattern -> parts += listOf("FREQ=MONTHLY", "BYMONTHDAY=${recurrence.dayOfMonth}")
                is Recurrence.YearlyPattern -> parts += listOf("FREQ=YEARLY", "BYMONTH=${recurrence.month.ordinal + 1}", "BYMONTHDAY=${recurrence.dayOfMonth}")
                is Recurrence.RelativeMonthlyPattern -> parts += listOf("FREQ=MONTHLY") + relativeDays(recurrence.dayOfTheWeek, recurrence.dayOfTheWeekIndex)
                is Recurrence.RelativeYearlyPattern -> parts += listOf("FREQ=YEARLY", "BYMONTH=${recurrence.month.ordinal + 1}") + relativeDays(recurrence.dayOfTheWeek, recurrence.dayOfTheWeekIndex)
                is Recurrence.DailyRegenerationPattern -> parts += "FREQ=DAILY"
                is Recurrence.WeeklyRegenerationPattern -> parts += "FREQ=WEEKLY"
                is Recurrence.MonthlyRegenerationPattern -> parts += "FREQ=MONTHLY"
                is Recurrence.YearlyRegenerationPattern -> parts += "FREQ=YEARLY"
                else -> parts += "FREQ=DAILY"
            }
            // An interval of 1 is left out, since 1 is the RRULE default; 3 adds INTERVAL=3.
            if (recurrence is Recurrence.IntervalPattern && recurrence.interval > 1) {
                parts += "INTERVAL=${recurrence.interval}"
            }
            recurrence.numberOfOccurrences?.let { parts += "COUNT=$it" }
            // The end date is written in UTC with a trailing Z, as RRULE's UNTIL expects.
            recurrence.endDate?.let { parts += "UNTIL=" + UNTIL.format(it) }
            return "RRULE:" + parts.joinToString(";")
        }

        /**
         * A getter, so each use builds a new SimpleDateFormat; that class is not thread-safe, and
         * no instance is ever shared between callers.
         */
        private val UNTIL get() = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

        /**
         * Turns Exchange's relative day, such as the second Tuesday, into a BYDAY list plus a
         * BYSETPOS position. Day, Weekday and WeekendDay widen into several days, and the position
         * then picks among them.
         */
        private fun relativeDays(day: Enum<*>, index: Enum<*>): List<String> {
            val days = when (day.name) {
                "Day" -> listOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")
                "Weekday" -> listOf("MO", "TU", "WE", "TH", "FR")
                "WeekendDay" -> listOf("SA", "SU")
                else -> listOf(day.name.take(2).uppercase(Locale.ROOT))
            }
            // Last maps to -1, counting from the end. Other indexes use their ordinal plus one, so
            // the first constant gives BYSETPOS=1; the third weekday is
            // BYDAY=MO,TU,WE,TH,FR;BYSETPOS=3.
            val pos = if (index.name == "Last") -1 else index.ordinal + 1
            return listOf("BYDAY=" + days.joinToString(","), "BYSETPOS=$pos")
        }
    }
}
