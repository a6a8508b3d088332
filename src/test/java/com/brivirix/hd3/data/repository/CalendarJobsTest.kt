/*
 * Tests the local calendar provider and repository, and their sync with the DAV server in
 * TestUser. The network tests create a calendar named after `run` through calendarFolder(), which
 * also returns the local mailbox for it. They put items on the server through a syncer, run the
 * engine's mailbox sync through sync(), and check local rows, attendees and expanded instances;
 * tearDown deletes the calendar. The last three tests use only a local calendar from
 * insertCalendar, checking recurrence expansion, exceptions and occurrence answers through
 * queryInstanceBetween.
 */
package com.brivirix.hd3.data.repository

import android.content.ContentValues
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.imap.extension.toDavCredential
import com.brivirix.hd3.api.imap.job.JobCalDavEventDelete
import com.brivirix.hd3.data.model.AttendeeProxy
import com.brivirix.hd3.data.model.CalendarProxy
import com.brivirix.hd3.data.model.EventProxy
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.values.MeetingExtendResponse
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.engine.IEngineFactoryImpl
import com.rework.foundation.model.calcarddav.DAVServiceType
import com.rework.foundation.model.calcarddav.DavLocalItem
import com.rework.foundation.model.calcarddav.DavResourceBody
import com.rework.foundation.model.calcarddav.DavResourceMimeType
import com.rework.foundation.model.calcarddav.DavService
import com.rework.replacement.TestUser
import com.rework.replacement.TestUser.RADICALE
import com.rework.replacement.TestUser.RADICALE_HOME
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

/** The calendar store and its sync with a calendar of this run on the radicale that stubs/servers/start runs. */
@RunWith(RobolectricTestRunner::class)
class CalendarJobsTest {
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    private val factory = app.domainFactory
    /**
     * New for each test, since JUnit makes an instance per method. It names the calendar, its
     * event UIDs and the local calendars.
     */
    private val run = "t" + UUID.randomUUID().toString().take(8)
    private val home = RADICALE_HOME
    /**
     * One client per instance, which tearDown reuses.
     */
    private val client = TestUser.davClient()

    @After
    fun tearDown() = runBlocking {
        // Deletes this run's calendar even when the test failed; a 404 is accepted for a calendar
        // that was never created.
        client.send("DELETE", "$home$run-cal/", accept = setOf(404))
        // Makes the expression body end in Unit, so the method returns void as JUnit requires,
        // instead of the type of send's result.
        Unit
    }

    /** An IMAP account of the test user whose CalDAV service is radicale, with a calendar folder of this run. */
    private fun calendarFolder(): Pair<AccountEntity, MailboxEntity> = runBlocking {
        // Waits for the app's startup job before using any repository.
        app.startJob.join()
        val account = TestUser.davAccount(factory)
        val manager = factory.createDavResourceManager(account.toDavCredential(factory)!!)
        assertTrue(manager.createCalendar(home, "$run-cal", "Calendar $run", "#FF0000FF", "Europe/Berlin"))
        // TestUser.calendarFolder gives the local mailbox for the calendar URL. Its serverId is
        // that URL, which the tests match against discovery.
        account to TestUser.calendarFolder(factory, account, "$home$run-cal/", "Calendar $run")
    }

    @Test
    fun anEventMadeHereGoesUpAndAWeeklyMeetingOnTheServerComesDownWithItsAttendeesAndInstances() = runBlocking {
        val (account, mailbox) = calendarFolder()
        val manager = factory.createDavResourceManager(account.toDavCredential(factory)!!)
        val syncer = manager.createCalDavSyncer(manager.syncFolderHierarchy(DavService(DAVServiceType.CalDAV, RADICALE)).single { it.serverId == mailbox.serverId }, 0)
        // A weekly series of four with an organizer and two attendees, one accepted and one
        // optional still needing action. It is uploaded directly, so at first only the server has
        // it.
        val meeting = syncer.upsyncItem(DavLocalItem.createAdd(DavResourceBody(listOf(
            "BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//test//EN", "BEGIN:VEVENT", "UID:$run-weekly", "DTSTAMP:20250101T000000Z",
            "DTSTART:20250106T090000Z", "DTEND:20250106T100000Z", "RRULE:FREQ=WEEKLY;COUNT=4", "SUMMARY:Weekly",
            "ORGANIZER;CN=Tester:mailto:tester@example.test", "ATTENDEE;CN=Ada;PARTSTAT=ACCEPTED:mailto:ada@example.test",
            "ATTENDEE;CN=Grace;PARTSTAT=NEEDS-ACTION;ROLE=OPT-PARTICIPANT:mailto:grace@example.test", "END:VEVENT", "END:VCALENDAR", "",
        ).joinToString("\r\n"), DavResourceMimeType.ICalendar)))
        assertTrue(meeting.result)
        val calendars = factory.calendarRepository
        // The local calendar row for this mailbox, looked up by the account's address and account
        // type.
        val calendarId = calendars.getCalendarId(account.emailAddress!!, account.getAccountManagerType(), mailbox)
        // An event inserted with no server id must be the only new event listed for upload before
        // the sync.
        val madeHere = factory.calendarProvider.insertEvent(EventProxy().apply {
            this.calendarId = calendarId
            title = "Made here"
            dtStart = 1_736_326_800_000L // 2025-01-08 09:00 UTC
            dtEnd = dtStart!! + 3_600_000
            eventTimezone = "Europe/Berlin"
        }, false)
        assertEquals(listOf(madeHere), calendars.getDirtyOrMarkedTopLevelInCalendarNewEvent(calendarId).map { it.event.id })

        // One sync must upload the local event and download the server's meeting.
        assertEquals(0, sync(account, mailbox))

        // made here: on the server now under the server id and ETag it took, and clean
        val local = calendars.findLocalEvents(mailbox.id).associateBy { it.id }
        // madeHere's row now holds the server id and ETag it took on upload.
        val up = local.getValue(madeHere)
        val onServer = syncer.syncItems().items
        assertEquals(setOf(meeting.serverId, up.syncId), onServer.map { it.serverId }.toSet())
        // The stored ETag must equal the one the server lists.
        assertEquals(onServer.single { it.serverId == up.syncId }.eTag, up.etag)
        assertTrue(syncer.fetchItems(onServer.filter { it.serverId == up.syncId })!!.single().data.contains("SUMMARY:Made here"))
        assertTrue(calendars.getDirtyOrMarkedTopLevelInCalendarNewEvent(calendarId).isEmpty())

        // the server's: with its organizer and attendees, and its four weekly instances
        val down = calendars.getEventIdByServerId(mailbox.id, meeting.serverId)
        assertEquals("Weekly", calendars.getEventById(down)!!.title)
        val attendees = factory.calendarProvider.queryAttendeesByEventId(down, false).associateBy { it.attendeeEmail }
        assertEquals(setOf("tester@example.test", "ada@example.test", "grace@example.test"), attendees.keys)
        // The codes follow the test data: 2 for the ORGANIZER row, 1 for the ACCEPTED attendee and
        // 2 for the OPT-PARTICIPANT one. The organizer gets an attendee row of its own.
        assertEquals(2, attendees.getValue("tester@example.test").attendeeRelationship)
        assertEquals(1, attendees.getValue("ada@example.test").attendeeStatus)
        assertEquals(2, attendees.getValue("grace@example.test").attendeeType)
        factory.calendarProvider.updateCalendarSyncByMailBoxKey(mailbox.id, true, true) // shown, as a folder the user syncs
        // The window starts at 1_736_121_600_000 and spans 31 days (2_678_400_000 ms). The last of
        // the four weekly starts, 1_736_154_000_000 + 3 × 604_800_000 = 1_737_968_400_000, falls
        // inside it.
        val instances = factory.calendarProvider.queryInstanceBetween(1_736_121_600_000L, 1_738_800_000_000L, false).filter { it.eventId == down }
        // 1_736_154_000_000 is the uploaded DTSTART, and each later start comes 7 × 86_400_000 ms
        // after the one before. Every instance lasts the hour between DTSTART and DTEND.
        assertEquals(List(4) { 1_736_154_000_000L + it * 7 * 86_400_000L }, instances.map { it.begin })
        assertTrue(instances.all { it.end!! - it.begin!! == 3_600_000L })
    }

    @Test
    fun aChangeAndADeletionMadeHereGoUpAndTheDeletedEventGoesOnceTheServerHasIt() = runBlocking {
        val (account, mailbox) = calendarFolder()
        val calendars = factory.calendarRepository
        val provider = factory.calendarProvider
        val calendarId = calendars.getCalendarId(account.emailAddress!!, account.getAccountManagerType(), mailbox)
        // Local helper that inserts a one-hour UTC event into this calendar and returns its row
        // id.
        fun made(title: String) = provider.insertEvent(EventProxy().apply {
            this.calendarId = calendarId
            this.title = title
            dtStart = 1_736_326_800_000L
            dtEnd = dtStart!! + 3_600_000
            eventTimezone = "UTC"
        }, false)
        val kept = made("Kept")
        val dropped = made("Dropped")
        // The first sync uploads both events, giving each a server id.
        assertEquals(0, sync(account, mailbox))
        // Read now, because the row is gone once the deletion has synced.
        val droppedServerId = calendars.getEventServerId(dropped)!!

        // Only the title changes, and this must mark the event as changed.
        provider.updateEvents(ContentValues().apply { put("title", "Kept, renamed") }, kept, false, false, false, false)
        provider.deleteEventsById(dropped, false, false)
        // deleted here but still on the server: kept, marked, until the server has deleted it too
        assertEquals(listOf(dropped), calendars.getDirtyOrMarkedTopLevelInCalendarDeleteEvent(calendarId).map { it.event.id })
        assertEquals(listOf(kept), calendars.getDirtyOrMarkedTopLevelInCalendarChangeEvent(calendarId).map { it.event.id })
        // The second sync sends both the change and the deletion.
        assertEquals(0, sync(account, mailbox))

        val manager = factory.createDavResourceManager(account.toDavCredential(factory)!!)
        val syncer = manager.createCalDavSyncer(manager.syncFolderHierarchy(DavService(DAVServiceType.CalDAV, RADICALE)).single { it.serverId == mailbox.serverId }, 0)
        // Items the sync lists as deleted are filtered out, so only live resources count, and kept
        // must be the only one.
        val onServer = syncer.syncItems().items.filter { !it.isDeleted }
        assertEquals(listOf(calendars.getEventServerId(kept)), onServer.map { it.serverId })
        // iCalendar text escapes the comma as "\,", so the expected string holds a literal
        // backslash.
        assertTrue(syncer.fetchItems(onServer)!!.single().data.contains("SUMMARY:Kept\\, renamed"))
        // The local ETag must be the one the server gave the rename.
        assertEquals(onServer.single().eTag, calendars.findCalDAVEvent(kept)!!.etag)
        // getEventIdByServerId gives -1 here: no row with the dropped event's server id is left
        // once the server has deleted it.
        assertEquals(-1L, calendars.getEventIdByServerId(mailbox.id, droppedServerId))
        assertTrue(calendars.getDirtyOrMarkedTopLevelInCalendarChangeEvent(calendarId).isEmpty())
    }

    @Test
    fun anEventChangedOnTheServerSinceItsSyncIsNotReportedDeletedThere() = runBlocking {
        val (account, mailbox) = calendarFolder()
        val manager = factory.createDavResourceManager(account.toDavCredential(factory)!!)
        val syncer = manager.createCalDavSyncer(manager.syncFolderHierarchy(DavService(DAVServiceType.CalDAV, RADICALE)).single { it.serverId == mailbox.serverId }, 0)
        fun body(summary: String) = DavResourceBody(listOf("BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//test//EN", "BEGIN:VEVENT", "UID:$run-one",
            "DTSTAMP:20250101T000000Z", "DTSTART:20250106T090000Z", "DTEND:20250106T100000Z", "SUMMARY:$summary", "END:VEVENT", "END:VCALENDAR", "",
        ).joinToString("\r\n"), DavResourceMimeType.ICalendar)
        val up = syncer.upsyncItem(DavLocalItem.createAdd(body("One")))
        assertEquals(0, sync(account, mailbox))
        assertTrue(syncer.upsyncItem(DavLocalItem.createUpdate(up.serverId!!, up.eTag, null, body("One again"))).result) // the stored ETag is stale now

        // The delete job on the same syncer, sending the stale ETag the sync stored, must return
        // 2.
        assertEquals(2, JobCalDavEventDelete(app, CommandNotifier.NoNotifier, factory, DeleteElement.createInstance(ServerId(up.serverId)), null, mailbox, syncer).run(account))
    }

    @Test
    fun aDailySeriesMadeHereGoesUpWithItsEndAndItsInstancesStillQueryOnceItComesBack() = runBlocking {
        val (account, mailbox) = calendarFolder()
        val calendars = factory.calendarRepository
        val provider = factory.calendarProvider
        provider.insertEvent(EventProxy().apply { // as made here: a start, a duration and no end
            calendarId = calendars.getCalendarId(account.emailAddress!!, account.getAccountManagerType(), mailbox)
            title = "Daily"
            dtStart = 1_736_326_800_000L // 2025-01-08 09:00 UTC
            // Only a one-hour duration is stored; the event has no end of its own.
            duration = "PT3600S"
            rrule = "FREQ=DAILY;COUNT=3"
            eventTimezone = "UTC"
        }, false)
        // The sync uploads the series.
        assertEquals(0, sync(account, mailbox))

        val manager = factory.createDavResourceManager(account.toDavCredential(factory)!!)
        val syncer = manager.createCalDavSyncer(manager.syncFolderHierarchy(DavService(DAVServiceType.CalDAV, RADICALE)).single { it.serverId == mailbox.serverId }, 0)
        val item = syncer.syncItems().items.single()
        val data = syncer.fetchItems(listOf(item))!!.single().data
        // The uploaded event must carry a DTEND one hour after its start, 1_736_326_800_000 +
        // 3_600_000, even though none was stored. The body is the assertion message, so a failure
        // shows it, and trimEnd tolerates trailing whitespace.
        assertTrue(data, data.lines().any { it.startsWith("DTEND") && it.trimEnd().endsWith(":20250108T100000") })

        // changed on the server, it comes back down and the account's instances still query
        assertTrue(syncer.upsyncItem(DavLocalItem.createUpdate(item.serverId, item.eTag, null,
            DavResourceBody(data.replace("SUMMARY:Daily", "SUMMARY:Daily again"), DavResourceMimeType.ICalendar))).result)
        // This sync downloads the change into the local row found by its server id.
        assertEquals(0, sync(account, mailbox))
        val down = calendars.getEventIdByServerId(mailbox.id, item.serverId)
        assertEquals("Daily again", calendars.getEventById(down)!!.title)
        provider.updateCalendarSyncByMailBoxKey(mailbox.id, true, true)
        val instances = provider.queryInstanceBetween(1_736_121_600_000L, 1_738_800_000_000L, false).filter { it.eventId == down }
        // Three daily starts, 1_736_326_800_000 + k × 86_400_000 for k = 0, 1 and 2, each an hour
        // long, so the downloaded series still expands.
        assertEquals(List(3) { 1_736_326_800_000L + it * 86_400_000L }, instances.map { it.begin })
        assertTrue(instances.all { it.end!! - it.begin!! == 3_600_000L })
    }

    @Test
    fun aSeriesIsExpandedInItsZoneWithoutItsExcludedAndReplacedOccurrencesAndAnAllDayEventStaysOnItsDay() {
        val provider = factory.calendarProvider
        // A calendar with no mailbox, with visible and sync_events set; the instances below are
        // filtered by its id.
        val calendarId = provider.insertCalendar(CalendarProxy().apply { visible = 1; sync_events = 1; calendarDisplayName = run }, true)
        // Helper that inserts an event into that calendar and returns its id.
        fun event(block: EventProxy.() -> Unit) = provider.insertEvent(EventProxy().apply { this.calendarId = calendarId; block() }, true)
        val series = event {
            title = "$run weekly"
            dtStart = 1_742_803_200_000L // Monday 2025-03-24 09:00 Europe/Berlin (08:00 UTC), a week before summer time
            dtEnd = dtStart!! + 3_600_000
            duration = "PT3600S"
            eventTimezone = "Europe/Berlin"
            // Expansion keeps the local start time across the zone's offset change after the first
            // week. So later starts are one hour earlier in UTC than plain weekly steps: the
            // second is 1_742_803_200_000 + 604_800_000 − 3_600_000 = 1_743_404_400_000.
            rrule = "FREQ=WEEKLY;COUNT=4"
            // Excludes the third occurrence, given in local time without a zone.
            exdate = "20250407T090000"
        }
        // The exception replaces the second occurrence, whose start is its originalInstanceTime,
        // and moves it two hours later to 1_743_411_600_000.
        provider.insertExceptionId(series, EventProxy().apply {
            title = "$run moved"
            originalInstanceTime = 1_743_404_400_000L // 2025-03-31 09:00 Berlin (07:00 UTC)
            dtStart = 1_743_411_600_000L // 11:00 Berlin
            dtEnd = dtStart!! + 3_600_000
            eventTimezone = "Europe/Berlin"
        }, true, false)
        val allDay = event {
            title = "$run all day"
            allDay = 1
            dtStart = 1_743_465_600_000L // 2025-04-01 in UTC
            // Ends exactly one day later, at the next midnight.
            dtEnd = dtStart!! + 86_400_000
            eventTimezone = "UTC"
        }

        // The window spans 26 days (2_246_400_000 ms) from 1_742_774_400_000 and covers all four
        // weekly slots.
        val instances = provider.queryInstanceBetween(1_742_774_400_000L, 1_745_020_800_000L, false).filter { it.calendarId == calendarId }
        // Expected in order: the first occurrence, the moved one in place of the second, the
        // all-day event, and the fourth at 1_742_803_200_000 + 3 × 604_800_000 − 3_600_000 =
        // 1_744_614_000_000. The third is absent because exdate excludes it.
        assertEquals(listOf(1_742_803_200_000L to "$run weekly", 1_743_411_600_000L to "$run moved", 1_743_465_600_000L to "$run all day",
            1_744_614_000_000L to "$run weekly"), instances.sortedBy { it.begin }.map { it.begin to it.title })
        val day = instances.single { it.eventId == allDay }
        // The all-day instance starts and ends on the same day and ends at minute 1440, the end of
        // that day, rather than spilling into the next.
        assertEquals(day.startDay, day.endDay)
        assertEquals(24 * 60L, day.endMinute)
    }

    /** A changed occurrence from the server, deleted here, leaves the calendar; the rest of its series stays, also once edited. */
    @Test
    fun aDeletedChangedOccurrenceGoesWhileTheRestOfItsSeriesStays() {
        val provider = factory.calendarProvider
        val calendarId = provider.insertCalendar(CalendarProxy().apply { visible = 1; sync_events = 1; calendarDisplayName = run }, true)
        val series = provider.insertEvent(EventProxy().apply {
            // The series has a syncId, like an event that came from a server.
            this.calendarId = calendarId; syncId = "$run-daily"; title = "$run daily"; eventTimezone = "UTC"
            dtStart = 1_742_803_200_000L // 2025-03-24 08:00 UTC
            dtEnd = dtStart!! + 3_600_000; duration = "PT3600S"; rrule = "FREQ=DAILY;COUNT=3"
        }, true)
        // The exception is for the second day (series start + 86_400_000) and is moved two hours
        // later.
        provider.insertExceptionId(series, EventProxy().apply {
            title = "$run moved"; eventTimezone = "UTC"
            originalInstanceTime = 1_742_889_600_000L // the second day
            dtStart = originalInstanceTime!! + 7_200_000
            dtEnd = dtStart!! + 3_600_000
        }, true, false)
        // The window spans four days (345_600_000 ms) from 1_742_774_400_000, which holds all
        // three days.
        fun titles() = provider.queryInstanceBetween(1_742_774_400_000L, 1_743_120_000_000L, false).filter { it.calendarId == calendarId }
            .sortedBy { it.begin }.map { it.title }
        assertEquals(listOf("$run daily", "$run moved", "$run daily"), titles())

        // The exception's own event id, taken from its instance.
        val moved = provider.queryInstanceBetween(1_742_774_400_000L, 1_743_120_000_000L, false).single { it.title == "$run moved" }.eventId!!
        provider.deleteExceptionById(moved, false, false)
        // After the deletion the second day has no instance at all; the series does not fall back
        // to its original time there.
        assertEquals(listOf("$run daily", "$run daily"), titles())

        // Renaming the series afterwards must rename both remaining instances and must not bring
        // the second day back.
        provider.updateEvents(ContentValues().apply { put("title", "$run renamed") }, series, false, false, false, false)
        assertEquals(listOf("$run renamed", "$run renamed"), titles())
    }

    /** An answer to one occurrence of a meeting goes on the user's own attendee row of the changed occurrence made for it. */
    @Test
    fun anAnswerToOneOccurrenceGoesOnTheUsersOwnAttendeeRow() {
        val provider = factory.calendarProvider
        val calendarId = provider.insertCalendar(CalendarProxy().apply {
            // ownerAccount identifies the user; the user's own attendee row below has the same
            // address in different letter case.
            visible = 1; sync_events = 1; calendarDisplayName = run; ownerAccount = "me@example.com"
        }, true)
        val series = provider.insertEvent(EventProxy().apply {
            this.calendarId = calendarId; title = "$run meeting"; eventTimezone = "UTC"
            dtStart = 1_742_803_200_000L // 2025-03-24 08:00 UTC
            dtEnd = dtStart!! + 3_600_000; duration = "PT3600S"; rrule = "FREQ=DAILY;COUNT=3"
        }, true)
        // Three attendee rows on the series, all with status 3; one has relationship 2 and the
        // other two have 1.
        listOf("boss@example.com" to 2, "colleague@example.com" to 1, "Me@example.com" to 1).forEach { (email, relationship) ->
            provider.insertAttendee(AttendeeProxy(eventId = series, attendeeEmail = email, attendeeRelationship = relationship, attendeeStatus = 3), true, false)
        }

        // Answers the occurrence that begins at 1_742_889_600_000 (series start + 86_400_000) with
        // response 1, which creates a changed occurrence for it.
        provider.createExceptionResponse(1_742_889_600_000L, series, 1, MeetingExtendResponse(), false, false)

        val occurrence = provider.queryInstanceBetween(1_742_774_400_000L, 1_743_120_000_000L, false)
            .single { it.calendarId == calendarId && it.begin == 1_742_889_600_000L }.eventId!!
        // Only the user's own row, matched despite the letter case, gets status 1 on that
        // occurrence; the other rows keep 3.
        assertEquals(mapOf("boss@example.com" to 3, "colleague@example.com" to 3, "Me@example.com" to 1),
            provider.queryAttendeesByEventId(occurrence, false).associate { it.attendeeEmail to it.attendeeStatus })
    }

    /**
     * Runs one mailbox sync pass through the engine and returns its result; every caller expects
     * 0.
     */
    private fun sync(account: AccountEntity, mailbox: MailboxEntity): Int = runBlocking {
        (factory.engine as IEngineFactoryImpl).createCommandHandler(account).createMailboxSyncHandler(mailbox, null).performSync()
    }
}
