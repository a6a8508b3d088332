/*
 * Tests the store of events an online search found, and moves of events between CalDAV calendars,
 * against a live server. found() feeds a meeting into searchEventResultRepository as a search
 * would. The event is then read through onlineCalendarRepository, which uploads its changes on
 * sync and builds invitation and reply mails from it. Every calendar made by calendarFolder is
 * recorded in created and deleted in tearDown, so a test can make several. The sync and syncer
 * helpers repeat the steps of the local calendar tests, blocking with runBlocking.
 */
package com.brivirix.hd3.data.repository

import android.content.ContentValues
import android.net.Uri
import com.brivirix.hd3.api.imap.extension.toDavCredential
import com.brivirix.hd3.data.DomainFactoryImpl
import com.brivirix.hd3.data.model.AttendeeProxy
import com.brivirix.hd3.data.model.EventProxy
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.EmailFlags
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.engine.IEngineFactoryImpl
import com.rework.foundation.model.calcarddav.DAVServiceType
import com.rework.foundation.model.calcarddav.DavLocalItem
import com.rework.foundation.model.calcarddav.DavResourceBody
import com.rework.foundation.model.calcarddav.DavResourceMimeType
import com.rework.foundation.model.calcarddav.DavService
import com.rework.foundation.service.calcarddav.manager.CalDavSyncer
import com.rework.replacement.TestUser
import com.rework.replacement.TestUser.RADICALE
import com.rework.replacement.TestUser.RADICALE_HOME
import java.io.File
import java.io.StringReader
import java.util.UUID
import kotlinx.coroutines.runBlocking
import net.fortuna.ical4j.data.CalendarBuilder
import net.fortuna.ical4j.model.Component
import net.fortuna.ical4j.model.Parameter
import net.fortuna.ical4j.model.Property
import net.fortuna.ical4j.model.component.VEvent
import net.fortuna.ical4j.model.property.Attendee
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

/**
 * The online calendar store (the events an online search found), its invitation mails, and the
 * moves of events between calendars, with calendars of this run on the radicale that
 * stubs/servers/start runs.
 */
@RunWith(RobolectricTestRunner::class)
class CalendarOnlineJobsTest {
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    private val factory = app.domainFactory
    private val run = "t" + UUID.randomUUID().toString().take(8)
    private val home = RADICALE_HOME
    private val client = TestUser.davClient()
    /**
     * Paths of the collections this test made; each is deleted at teardown.
     */
    private val created = mutableListOf<String>()

    @After
    fun tearDown() = runBlocking {
        // 404 is accepted, so a collection that is already gone does not fail teardown.
        created.forEach { client.send("DELETE", it, accept = setOf(404)) }
    }

    /** An IMAP account of the test user whose CalDAV service is radicale. */
    private fun account(): AccountEntity = runBlocking {
        app.startJob.join()
        TestUser.davAccount(factory)
    }

    /** A calendar of this run on the server, as the account's calendar folder. */
    private fun calendarFolder(account: AccountEntity, name: String): MailboxEntity = runBlocking {
        val manager = factory.createDavResourceManager(account.toDavCredential(factory)!!)
        // The calendar is named "$run-$name", so one test can make several, as the move test does.
        assertTrue(manager.createCalendar(home, "$run-$name", "$name $run", "#FF0000FF", "UTC"))
        created += "$home$run-$name/"
        TestUser.calendarFolder(factory, account, "$home$run-$name/", "$name $run")
    }

    private fun syncer(account: AccountEntity, mailbox: MailboxEntity): CalDavSyncer = runBlocking {
        val manager = factory.createDavResourceManager(account.toDavCredential(factory)!!)
        manager.createCalDavSyncer(manager.syncFolderHierarchy(DavService(DAVServiceType.CalDAV, RADICALE)).single { it.serverId == mailbox.serverId }, 0)
    }

    private fun sync(account: AccountEntity, mailbox: MailboxEntity): Int = runBlocking {
        (factory.engine as IEngineFactoryImpl).createCommandHandler(account).createMailboxSyncHandler(mailbox, null).performSync()
    }

    /** A meeting as a search hands it to the search store: its fields, organizer and attendees. */
    private fun found(account: AccountEntity, folder: MailboxEntity, serverId: String, etag: String?, organizer: String, vararg attendees: AttendeeProxy) {
        val search = factory.searchEventResultRepository
        // The empty event is cast to EventProxy so its fields can be set. It repeats weekly three
        // times from 2025-01-08 09:00 UTC and carries the UID the server copy uses.
        val event = (search.createEmptyEvent() as EventProxy).apply {
            title = "Review $run"
            dtStart = 1_736_326_800_000L // 2025-01-08 09:00 UTC
            dtEnd = dtStart!! + 3_600_000
            eventTimezone = "UTC"
            rrule = "FREQ=WEEKLY;COUNT=3"
            customUid = "$run-review"
            this.organizer = organizer
            // The invitation test passes null here, because its meeting is on no server.
            this.etag = etag
        }
        // The calls run in this order: the store is readied for the account, the event is added,
        // and then everything is saved.
        search.ready(account, emptyList())
        search.addEvent(account, folder.id, serverId, event, arrayListOf(*attendees), null, null)
        search.save()
    }

    @Test
    fun aMeetingASearchFoundAndChangedHereGoesUpThroughTheOnlineStore() = runBlocking {
        val account = account()
        val mailbox = calendarFolder(account, "cal")
        val syncer = syncer(account, mailbox)
        // The meeting goes on the server first, so the store's event can later be uploaded as an
        // update of it.
        val onServer = syncer.upsyncItem(DavLocalItem.createAdd(DavResourceBody(listOf(
            "BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//test//EN", "BEGIN:VEVENT", "UID:$run-review", "DTSTAMP:20250101T000000Z",
            "DTSTART:20250108T090000Z", "DTEND:20250108T100000Z", "RRULE:FREQ=WEEKLY;COUNT=3", "SUMMARY:Review $run",
            "ORGANIZER:mailto:tester@example.test", "END:VEVENT", "END:VCALENDAR", "",
        ).joinToString("\r\n"), DavResourceMimeType.ICalendar)))
        // The found event takes the server's id and ETag, which ties it to the server copy.
        found(account, mailbox, onServer.serverId!!, onServer.eTag, "tester@example.test")
        val online = factory.onlineCalendarRepository
        val eventId = online.getEventIdByServerId(mailbox.id, onServer.serverId)
        assertEquals("Review $run", online.getEventById(eventId)!!.title)

        // The last flag is true here, while the local-store edits elsewhere pass false; the change
        // then shows in the online store's dirty list.
        factory.calendarProvider.updateEvents(ContentValues().apply { put("title", "Review moved $run") }, eventId, false, false, false, true)
        val calendarId = online.getEventById(eventId)!!.calendarId
        assertEquals(listOf(eventId), online.getDirtyOrMarkedTopLevelInCalendarChangeEvent(calendarId).map { it.event.id })
        // The folder's sync uploads the online store's change.
        assertEquals(0, sync(account, mailbox))

        // The only item on the server is the meeting, now updated.
        val item = syncer.syncItems().items.single()
        assertTrue(syncer.fetchItems(listOf(item))!!.single().data.contains("SUMMARY:Review moved $run"))
        // The stored ETag equals the server's new one.
        assertEquals(item.eTag, online.findCalDAVEvent(eventId)!!.etag)
        assertTrue(online.getDirtyOrMarkedTopLevelInCalendarChangeEvent(calendarId).isEmpty())
    }

    @Test
    fun aFoundMeetingsInvitationGoesToItsAttendeesAndTheAnswerToItsOrganizer() {
        val account = account()
        // A search folder that exists only in the local store; save assigns its id, which is set
        // back on it in the same apply.
        val folder = factory.mailboxRepository.createEmptyMailbox().apply {
            accountKey = account.id
            type = MailboxType.TYPE_CALENDAR_SEARCH
            displayName = "Search $run"
            serverId = "search-$run"
            id = factory.mailboxRepository.save(this)
        }
        val search = factory.searchEventResultRepository
        search.createCalendarFolder(account.id, folder.id)
        // The organizer, boss, is also listed with relationship 2; the others have relationship 1
        // with type 1 or 2. The reply below shows that tester is the account's own address.
        found(account, folder, "$run-found", null, "boss@example.test",
            AttendeeProxy(attendeeEmail = "boss@example.test", attendeeRelationship = 2),
            AttendeeProxy(attendeeName = "Ada", attendeeEmail = "ada@example.test", attendeeRelationship = 1, attendeeType = 1),
            AttendeeProxy(attendeeEmail = "grace@example.test", attendeeRelationship = 1, attendeeType = 2),
            AttendeeProxy(attendeeEmail = "tester@example.test", attendeeRelationship = 1, attendeeType = 1))
        val online = factory.onlineCalendarRepository
        val eventId = online.getEventIdByServerId(folder.id, "$run-found")
        // The found event lands in the account's search calendar.
        assertEquals(search.getCalendarId(account.id), online.getEventById(eventId)!!.calendarId)
        // A repeated lookup gives the same calendar id.
        assertEquals(search.getCalendarId(account.id), search.getCalendarId(account.id))

        val invite = online.createMessageForEventId(eventId, EmailFlags.FLAG_OUTGOING_MEETING_INVITE, null, account)!!
        // The mail goes only to ada and grace, leaving out the account's own address; the
        // iCalendar below still lists tester as an attendee.
        assertEquals("ada@example.test,grace@example.test", invite.to)
        assertEquals("Review $run", invite.subject)
        // The attachment's content URI is a file path, whose text is parsed.
        val request = iCalendar(invite.attachments!!.single().contentUri!!)
        assertEquals("REQUEST", request.first)
        val event = request.second
        assertEquals("$run-review", event.uid.value)
        // The recurrence rule passes through unchanged.
        assertEquals("FREQ=WEEKLY;COUNT=3", event.getProperty<Property>(Property.RRULE).value)
        assertEquals("mailto:boss@example.test", event.organizer.value)
        val attendees = event.properties.getProperties<Attendee>(Property.ATTENDEE).associateBy { it.value.removePrefix("mailto:") }
        assertEquals(setOf("ada@example.test", "grace@example.test", "tester@example.test"), attendees.keys)
        // Attendee type 2 becomes ROLE=OPT-PARTICIPANT.
        assertEquals("OPT-PARTICIPANT", attendees.getValue("grace@example.test").getParameter<Parameter>(Parameter.ROLE).value)
        // Ada, of type 1, is asked to reply with RSVP=TRUE.
        assertEquals("TRUE", attendees.getValue("ada@example.test").getParameter<Parameter>(Parameter.RSVP).value)

        // The trailing "See you" is the reply's comment, which ends up as the DESCRIPTION.
        val answer = online.createMessageForEventId(eventId, EmailFlags.FLAG_OUTGOING_MEETING_ACCEPT, null, account, null, "See you")!!
        // The answer goes to the organizer alone.
        assertEquals("boss@example.test", answer.to)
        assertEquals("Accepted: Review $run", answer.subject)
        val reply = iCalendar(answer.attachments!!.single().contentUri!!)
        assertEquals("REPLY", reply.first)
        // The REPLY carries a single attendee, the account itself, with PARTSTAT ACCEPTED.
        val me = reply.second.properties.getProperties<Attendee>(Property.ATTENDEE).single()
        assertEquals("mailto:tester@example.test", me.value)
        assertEquals("ACCEPTED", me.getParameter<Parameter>(Parameter.PARTSTAT).value)
        assertEquals("See you", reply.second.description.value)
    }

    @Test
    fun anEventMovedToAnotherCalendarOnTheServerLandsInItsCalendarHereAndARefusedMoveGoesBack() = runBlocking {
        val account = account()
        val work = calendarFolder(account, "work")
        val personal = calendarFolder(account, "personal")
        val calendars = factory.calendarRepository
        val workCalendar = calendars.getCalendarId(account.emailAddress!!, account.getAccountManagerType(), work)
        val personalCalendar = calendars.getCalendarId(account.emailAddress!!, account.getAccountManagerType(), personal)
        // Makes one-hour events at 2025-01-08 09:00 UTC in the given local calendar.
        fun made(title: String, calendarId: Long) = factory.calendarProvider.insertEvent(EventProxy().apply {
            this.calendarId = calendarId
            this.title = title
            dtStart = 1_736_326_800_000L
            dtEnd = dtStart!! + 3_600_000
            eventTimezone = "UTC"
        }, false)
        val moved = made("Moved", workCalendar)
        // Syncing work uploads Moved, which gives it a server id there.
        assertEquals(0, sync(account, work))
        val serverId = calendars.getEventServerId(moved)!!
        // moved here to the personal calendar already, but the server holds no such event in work
        val refused = made("Refused", personalCalendar)
        // The move queue is filled directly through the database's queries.
        val moves = (factory as DomainFactoryImpl).database.pIMItemMoveQueries
        // Each row holds the item, its server id, the account, 0, the source and target folder ids
        // and server ids, and 2, the same value that upsync and getMoves take below.
        moves.insertPIMItemMove(moved, serverId, account.id, 0, work.id, personal.id, work.serverId, personal.serverId, 2)
        moves.insertPIMItemMove(refused, "$run-gone.ics", account.id, 0, work.id, personal.id, work.serverId, personal.serverId, 2)

        // Carries out the queued moves on the server and returns the ids of the folders they
        // touched.
        val touched = (factory.engine as IEngineFactoryImpl).createCommandHandler(account).createPIMMoveOperation()!!.upsync(2)

        assertEquals(setOf(work.id, personal.id), touched)
        // Work keeps no live item after the move.
        assertTrue(syncer(account, work).syncItems().items.none { !it.isDeleted })
        val there = syncer(account, personal).syncItems().items.single()
        // The event keeps its server id in its new calendar.
        assertEquals(serverId, there.serverId)
        // Locally, the moved event now belongs to personal and holds the server's new ETag.
        assertEquals(personalCalendar, calendars.getEventById(moved)!!.calendarId)
        assertEquals(there.eTag, calendars.findCalDAVEvent(moved)!!.etag)
        // The refused move is undone, and the event goes back to the work calendar.
        assertEquals(workCalendar, calendars.getEventById(refused)!!.calendarId)
        // Both rows leave the queue, the move that was done and the one that was refused.
        assertTrue(factory.pIMMoveRepository.getMoves(account.id, 2)!!.isEmpty())
    }

    /** The method and the event of a mail's iCalendar attachment. */
    private fun iCalendar(contentUri: String): Pair<String, VEvent> {
        // Reads the file behind the content URI and parses it with ical4j.
        val calendar = CalendarBuilder().build(StringReader(File(Uri.parse(contentUri).path!!).readText()))
        // Returns the METHOD and the first VEVENT.
        return calendar.method.value to calendar.getComponent(Component.VEVENT)
    }
}
