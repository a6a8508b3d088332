/*
 * Feeds one recurring invitation through the app's iCalendar code in both directions.
 * parseICalendar turns it into an event and easToICalendar writes an event back.
 * iCalendarMeetingManager reads it as incoming meeting mail, vCalendarManager answers it by mail,
 * and the response parser reads answers back. The invitation has a weekly master event in
 * Europe/Berlin with two attendees and an alarm. A second VEVENT with the same UID and a
 * RECURRENCE-ID moves one occurrence and must come out as the event's single exception. Round
 * trips compare the reparsed event with the first parse rather than with fixed text.
 */
package com.brivirix.hd3.data.manager

import android.net.Uri
import com.brivirix.hd3.domain.entity.consts.EmailFlags
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.model.ExchangeMeetingMessage
import com.brivirix.hd3.domain.model.MeetingResponseRequest
import com.brivirix.hd3.utils.PackedString
import java.io.File
import kotlinx.coroutines.runBlocking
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
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    /**
     * Read once at construction rather than through a getter; only the mail test waits for the
     * start job.
     */
    private val factory = app.domainFactory

    /**
     * Lines are joined with CRLF and a final CRLF is appended, and the regexes in the last test
     * rely on those separators.
     */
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
        // The third argument is true here and false in the answer test; a single event comes out
        // either way.
        val event = manager.parseICalendar(invitation, "tester@example.test", true).single()

        assertEquals("Weekly review", event.subject)
        // The rule comes back with COUNT before BYDAY, not in the source order.
        assertEquals("FREQ=WEEKLY;COUNT=4;BYDAY=MO", event.rRule)
        assertEquals(1736154000000L, event.dtStart) // 2025-01-06 09:00 UTC
        assertEquals("olga@example.test", event.organizerEmail)
        // PARTSTAT NEEDS-ACTION is stored as 5 and ACCEPTED as 3, and ROLE=OPT-PARTICIPANT gives
        // the second attendee type 2.
        assertEquals(listOf("tester@example.test" to 5, "otto@example.test" to 3), event.attendeeList!!.map { it.email to it.attendeeStatus })
        assertEquals(2, event.attendeeList!![1].attendeeType)
        // TRIGGER:-PT15M, fifteen minutes before the start, becomes a reminder of 15.
        assertEquals(15, event.reminderList!!.single().minAlarmTime)
        val exception = event.getEasExceptions()!!.single()
        // The exception has no SUMMARY of its own but carries the master's subject.
        assertEquals("Weekly review", exception.subject)
        assertEquals(1736758800000L, exception.originalInstanceTime) // 2025-01-13 09:00 UTC

        // Setting method to reply makes the writer emit METHOD:REPLY, which is checked below.
        event.method = "reply"
        val reply = manager.easToICalendar(event, "tester@example.test")!!
        val again = manager.parseICalendar(reply, "tester@example.test", false).single()
        assertTrue(reply.contains("METHOD:REPLY"))
        assertEquals(event.dtStart, again.dtStart)
        assertEquals(event.rRule, again.rRule)
        assertEquals(event.attendeeList, again.attendeeList)
        // Only the exception's start is compared, so the moved 14:00 occurrence must survive the
        // round trip.
        assertEquals(exception.dtStart, again.getEasExceptions()!!.single().dtStart)
    }

    /** An event written out names its start's zone and carries that zone's definition. */
    @Test
    fun aWrittenEventCarriesTheZoneItsStartNames() {
        val event = factory.iCalendarManager.parseICalendar(invitation, "tester@example.test", true).single()
        val written = factory.iCalendarManager.easToICalendar(event, "tester@example.test")!!
        // Whatever zone name the writer picks for DTSTART must have a matching VTIMEZONE block,
        // checked as exact CRLF-separated lines.
        val zone = Regex("DTSTART;TZID=([^:]+):").find(written)!!.groupValues[1]
        assertTrue(written.contains("BEGIN:VTIMEZONE\r\nTZID:$zone\r\n"))
    }

    @Test
    fun anInvitationMailIsReadAsAMeetingAndAnsweredToItsOrganizer() {
        runBlocking { app.startJob.join() }
        // Reads the raw bytes as an incoming invitation whose meeting info is a PackedString keyed
        // by names such as UID, DTSTART and ATDREQ.
        val meeting = factory.iCalendarMeetingManager.parseICalMeetingToICalResult(invitation.toByteArray())!!
        assertEquals(EmailFlags.FLAG_INCOMING_MEETING_INVITE, meeting.flags)
        val info = PackedString(meeting.getRawMeetingInfo())
        assertEquals("weekly-1", info["UID"])
        // The Berlin 10:00 start, one hour ahead of UTC in winter, is stored as 09:00 in UTC form.
        assertEquals("20250106T090000Z", info["DTSTART"])
        // ATDREQ lists only the tester address, followed by a trailing bar.
        assertEquals("tester@example.test|", info["ATDREQ"])

        // An IMAP account for the attendee is saved so the answer has an account and an outbox to
        // go to.
        val account = factory.accountRepository.createEmptyAccount().apply {
            emailAddress = "tester@example.test"
            hostAuthRecv = factory.hostAuthRepository.createEmptyHostAuth().apply { setConnection("imap", "127.0.0.1", 143, 0) }
            setDefaultImapAccount()
            factory.accountRepository.save(this)
        }
        // The message carries only the meeting info and flags from the parse.
        val invite = factory.messageRepository.createEmptyMessage().apply { meetingInfo = meeting.getRawMeetingInfo(); flags = meeting.flags!! }
        val answer = ExchangeMeetingMessage(invite)
        factory.vCalendarManager.sendMeetingResponseMail(account, invite, MeetingResponseRequest(0, invite.id, 1, answer), 0, 0, false)

        val outbox = factory.mailboxRepository.findMailboxOfType(account.id, MailboxType.TYPE_OUTBOX)
        // Exactly one message waits in the outbox, addressed to the ORGANIZER's address.
        val sent = factory.messageRepository.getAddMessageList(factory.mailboxRepository.getMailbox(outbox)!!).single()
        assertEquals("Accepted: Weekly review", sent.subject)
        assertEquals("olga@example.test", sent.to)
        val reply = factory.attachmentRepository.getAttachmentList(sent.id).single()
        // The reply attachment's content URI is a file URI, so its path is read directly to check
        // the iCalendar text.
        val ics = File(Uri.parse(reply.contentUri).path!!).readText()
        assertTrue(ics.contains("METHOD:REPLY") && ics.contains("UID:weekly-1"))
        assertTrue(ics.contains("PARTSTAT=ACCEPTED:mailto:tester@example.test"))
    }

    @Test
    fun anAnswerMailIsReadAsTheMeetingsUidAndResponse() {
        val event = factory.iCalendarManager.parseICalendar(invitation, "tester@example.test", false).single()
        // Only the tester is kept as an attendee, with status 4, before the reply is written.
        event.attendeeList = event.attendeeList!!.filter { it.email == "tester@example.test" }.onEach { it.attendeeStatus = 4 }
        event.method = "reply"
        // A minimal multipart mail with a plain text part and a text/calendar REPLY part built
        // from easToICalendar's output.
        val mail = "From: tester@example.test\r\nTo: olga@example.test\r\nSubject: Declined: Weekly review\r\nMIME-Version: 1.0\r\n" +
            "Content-Type: multipart/alternative; boundary=b\r\n\r\n--b\r\nContent-Type: text/plain\r\n\r\nDeclined\r\n" +
            "--b\r\nContent-Type: text/calendar; method=REPLY; charset=utf-8\r\n\r\n" +
            factory.iCalendarManager.easToICalendar(event, "tester@example.test") + "\r\n--b--\r\n"
        val parser = factory.createMeetingResponseParserManager()
        // The parser returns the UID paired with a response value, here 3; the bare invitation
        // yields null.
        assertEquals("weekly-1" to 3, parser.parseMeetingMail(mail.byteInputStream()))
        assertEquals(null, parser.parseMeetingMail(invitation.byteInputStream()))
    }

    @Test
    fun anEventWithNoStartIsRefused() {
        // Removes every DTSTART line, in the master and in the exception alike.
        val noStart = invitation.replace(Regex("DTSTART[^\r]*\r\n"), "")
        // a lone event converts to nothing; with exceptions the parser fails on the missing start
        val lone = noStart.replace(Regex("BEGIN:VEVENT\r\nUID:weekly-1\r\nRECURRENCE-ID[\\s\\S]*?END:VEVENT\r\n"), "")
        assertTrue(factory.iCalendarManager.parseICalendar(lone, "tester@example.test", true).isEmpty())
        assertTrue(runCatching { factory.iCalendarManager.parseICalendar(noStart, "tester@example.test", true) }.isFailure)
    }
}
