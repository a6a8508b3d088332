/*
 * Checks the recurrence manager's conversions between RRULE strings and the key-value recurrence
 * maps used for sync, all from one fixed start time. The first test reads rules into maps. The
 * second rewrites UNTIL and COUNT and picks single tokens out of a rule.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.nfm.Time
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

@RunWith(RobolectricTestRunner::class)
class RecurrenceJobsTest {
    private val recurrence = (RuntimeEnvironment.getApplication() as DesktopApplication).domainFactory.recurrenceManager
    private val utc = TimeZone.getTimeZone("UTC")
    private val monday = 1736154000000L // 2025-01-06 09:00 UTC

    @Test
    fun rulesBecomeActiveSyncRecurrences() {
        // A date-only UNTIL comes back with a zero time and a Z suffix.
        assertEquals(
            mapOf("recurrence_type" to "1", "recurrence_interval" to "2", "recurrence_day_of_week" to "10", "recurrence_until" to "20250301T000000Z"),
            recurrence.recurrenceFromRrule("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;UNTIL=20250301", monday, utc)
        )
        // A COUNT yields recurrence_occurrences instead of recurrence_until, and the BYDAY offset
        // -1 comes back as week of month 5.
        assertEquals(
            mapOf("recurrence_type" to "3", "recurrence_occurrences" to "5", "recurrence_day_of_week" to "2", "recurrence_week_of_month" to "5"),
            recurrence.recurrenceFromRrule("FREQ=MONTHLY;COUNT=5;BYDAY=-1MO", monday, utc)
        )
        // With no BYMONTHDAY in the rule, the day of month is taken from the start time.
        assertEquals("6", recurrence.recurrenceFromRrule2("FREQ=YEARLY", monday)["recurrence_day_of_month"])
    }

    @Test
    fun anUntilIsCountedFromTheStart() {
        val start = Time("UTC").apply { set(monday) }
        // An UNTIL three weeks after the start, at the same hour, gives COUNT=4, so both the start
        // and the UNTIL instant are counted; COUNT takes UNTIL's place at the end.
        assertEquals("FREQ=WEEKLY;BYDAY=MO;COUNT=4", recurrence.untilToCountFromRrule(start, "FREQ=WEEKLY;BYDAY=MO;UNTIL=20250127T090000Z"))
        assertEquals("FREQ=DAILY;COUNT=3", recurrence.replaceCountFromRRule("FREQ=DAILY;COUNT=9", "3"))
        // The token name is matched regardless of case, and the RRULE: prefix does not get in the
        // way.
        assertEquals("MO", recurrence.tokenFromRrule("RRULE:FREQ=WEEKLY;BYDAY=MO", "byday"))
    }
}
