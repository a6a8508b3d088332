package com.brivirix.hd3.data.manager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

/** iCalendar in and out through domainFactory.iCalendarManager, as the CalDAV converters use it. */
@RunWith(RobolectricTestRunner::class)
class ICalendarJobsTest {
    private val factory = (RuntimeEnvironment.getApplication() as DesktopApplication).domainFactory

    private val invitation = """
        BEGIN:VCALENDAR
        VERSION:2.0
        PRODID:-//test//EN
        METHOD:REQUEST
        BEGIN:VEVENT
        UID:weekly-1
        SEQUENCE:2
        DTSTAMP:20250101T080000Z
        DTSTART;TZID=Europe/Berlin:20250106T100000
        DTEND;TZID=Europe/Berlin:20250106T110000
        RRULE:FREQ=WEEKLY;BYDAY=MO;COUNT=4
        SUMMARY:Weekly review
        LOCATION:Room 1
        ORGANIZER;CN=Olga Organizer:mailto:olga@example.test
        ATTENDEE;CN=Tester;PARTSTAT=NEEDS-ACTION;RSVP=TRUE:mailto:tester@example.test
        ATTENDEE;ROLE=OPT-PARTICIPANT;PARTSTAT=ACCEPTED:mailto:otto@example.test
        BEGIN:VALARM
        ACTION:DISPLAY
        TRIGGER:-PT15M
        DESCRIPTION:Weekly review
        END:VALARM
        END:VEVENT
        BEGIN:VEVENT
        UID:weekly-1
        RECURRENCE-ID;TZID=Europe/Berlin:20250113T100000
        DTSTART;TZID=Europe/Berlin:20250113T140000
        DTEND;TZID=Europe/Berlin:20250113T150000
        END:VEVENT
        END:VCALENDAR
    """.trimIndent().replace("\n", "\r\n") + "\r\n"

    @Test
    fun anInvitationIsParsedIntoAMeetingAndWrittenBack() {
        val manager = factory.iCalendarManager
        val event = manager.parseICalendar(invitation, "tester@example.test", true).single()

        assertEquals("Weekly review", event.subject)
        assertEquals("FREQ=WEEKLY;COUNT=4;BYDAY=MO", event.rRule)
        assertEquals(1736154000000L, event.dtStart) // 2025-01-06 09:00 UTC
        assertEquals("olga@example.test", event.organizerEmail)
        assertEquals(listOf("tester@example.test" to 5, "otto@example.test" to 3), event.attendeeList!!.map { it.email to it.attendeeStatus })
        assertEquals(2, event.attendeeList!![1].attendeeType)
        assertEquals(15, event.reminderList!!.single().minAlarmTime)
        val exception = event.getEasExceptions()!!.single()
        assertEquals("Weekly review", exception.subject)
        assertEquals(1736758800000L, exception.originalInstanceTime) // 2025-01-13 09:00 UTC

        event.method = "reply"
        val reply = manager.easToICalendar(event, "tester@example.test")!!
        val again = manager.parseICalendar(reply, "tester@example.test", false).single()
        assertTrue(reply.contains("METHOD:REPLY"))
        assertEquals(event.dtStart, again.dtStart)
        assertEquals(event.rRule, again.rRule)
        assertEquals(event.attendeeList, again.attendeeList)
        assertEquals(exception.dtStart, again.getEasExceptions()!!.single().dtStart)
    }

    @Test
    fun anEventWithNoStartIsRefused() {
        val noStart = invitation.replace(Regex("DTSTART[^\r]*\r\n"), "")
        // a lone event converts to nothing; with exceptions the parser fails on the missing start
        val lone = noStart.replace(Regex("BEGIN:VEVENT\r\nUID:weekly-1\r\nRECURRENCE-ID[\\s\\S]*?END:VEVENT\r\n"), "")
        assertTrue(factory.iCalendarManager.parseICalendar(lone, "tester@example.test", true).isEmpty())
        assertTrue(runCatching { factory.iCalendarManager.parseICalendar(noStart, "tester@example.test", true) }.isFailure)
    }
}
