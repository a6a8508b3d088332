package com.brivirix.hd3.data.repository

import com.brivirix.hd3.api.base.job.delegate.JobFolderHierarchyDelegate
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.ChangesElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.CountElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.FolderSyncElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.StatusElement
import com.brivirix.hd3.api.imap.extension.toDavCredential
import com.brivirix.hd3.data.manager.dav.DavClient
import com.brivirix.hd3.data.model.EventProxy
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.model.ConnectedDavInfo
import com.brivirix.hd3.domain.model.FolderAttribute
import com.brivirix.hd3.domain.platform.cypher.toSecureString
import com.brivirix.hd3.engine.IEngineFactoryImpl
import com.rework.foundation.model.calcarddav.DAVServiceType
import com.rework.foundation.model.calcarddav.DavBasicCredential
import com.rework.foundation.model.calcarddav.DavLocalItem
import com.rework.foundation.model.calcarddav.DavResourceBody
import com.rework.foundation.model.calcarddav.DavResourceMimeType
import com.rework.foundation.model.calcarddav.DavService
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
    private val run = "t" + UUID.randomUUID().toString().take(8)
    private val home = "${RADICALE}tester%40example.test/"
    private val client = DavClient(DavBasicCredential("tester@example.test", "tester", null, false))

    @After
    fun tearDown() = runBlocking {
        client.send("DELETE", "$home$run-cal/", accept = setOf(404))
        Unit
    }

    /** An IMAP account of the test user whose CalDAV service is radicale, with a calendar folder of this run. */
    private fun calendarFolder(): Pair<AccountEntity, MailboxEntity> = runBlocking {
        app.startJob.join()
        val account = factory.accountRepository.createEmptyAccount().apply {
            emailAddress = "tester@example.test"
            hostAuthRecv = factory.hostAuthRepository.createEmptyHostAuth().apply {
                setConnection("imap", "127.0.0.1", 143, 0)
                setLogin("tester@example.test", "tester".toSecureString())
            }
            connectedDavInfo = ConnectedDavInfo(DavService(DAVServiceType.CalDAV, RADICALE), DavService(DAVServiceType.CardDAV, RADICALE))
            setDefaultImapAccount()
            factory.accountRepository.save(this)
        }
        val manager = factory.createDavResourceManager(account.toDavCredential(factory)!!)
        assertTrue(manager.createCalendar(home, "$run-cal", "Calendar $run", "#FF0000FF", "Europe/Berlin"))
        val delegate = JobFolderHierarchyDelegate(account, "127.0.0.1", factory, { _, _ -> }, null)
        delegate.parseElement(FolderSyncElement.createInstance(StatusElement.SUCCESS, "1", ChangesElement(CountElement(1), listOf(
            AddElement("$home$run-cal/", "0", "Calendar $run", delegate.getMailboxTypeToEASType(MailboxType.TYPE_CALENDAR).toString(), null, null,
                null, null, FolderAttribute.WebDavAttr, null, null)), emptyList(), emptyList())))
        account to factory.mailboxRepository.findMailbox(account.id, "$home$run-cal/")!!
    }

    @Test
    fun anEventMadeHereGoesUpAndAWeeklyMeetingOnTheServerComesDownWithItsAttendeesAndInstances() = runBlocking {
        val (account, mailbox) = calendarFolder()
        val manager = factory.createDavResourceManager(account.toDavCredential(factory)!!)
        val syncer = manager.createCalDavSyncer(manager.syncFolderHierarchy(DavService(DAVServiceType.CalDAV, RADICALE)).single { it.serverId == mailbox.serverId }, 0)
        val meeting = syncer.upsyncItem(DavLocalItem.createAdd(DavResourceBody(listOf(
            "BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//test//EN", "BEGIN:VEVENT", "UID:$run-weekly", "DTSTAMP:20250101T000000Z",
            "DTSTART:20250106T090000Z", "DTEND:20250106T100000Z", "RRULE:FREQ=WEEKLY;COUNT=4", "SUMMARY:Weekly",
            "ORGANIZER;CN=Tester:mailto:tester@example.test", "ATTENDEE;CN=Ada;PARTSTAT=ACCEPTED:mailto:ada@example.test",
            "ATTENDEE;CN=Grace;PARTSTAT=NEEDS-ACTION;ROLE=OPT-PARTICIPANT:mailto:grace@example.test", "END:VEVENT", "END:VCALENDAR", "",
        ).joinToString("\r\n"), DavResourceMimeType.ICalendar)))
        assertTrue(meeting.result)
        val calendars = factory.calendarRepository
        val calendarId = calendars.getCalendarId(account.emailAddress!!, account.getAccountManagerType(), mailbox)
        val madeHere = factory.calendarProvider.insertEvent(EventProxy().apply {
            this.calendarId = calendarId
            title = "Made here"
            dtStart = 1_736_326_800_000L // 2025-01-08 09:00 UTC
            dtEnd = dtStart!! + 3_600_000
            eventTimezone = "Europe/Berlin"
        }, false)
        assertEquals(listOf(madeHere), calendars.getDirtyOrMarkedTopLevelInCalendarNewEvent(calendarId).map { it.event.id })

        val engine = factory.engine as IEngineFactoryImpl
        assertEquals(0, engine.createCommandHandler(account).createMailboxSyncHandler(mailbox, null).performSync())

        // made here: on the server now under the server id and ETag it took, and clean
        val local = calendars.findLocalEvents(mailbox.id).associateBy { it.id }
        val up = local.getValue(madeHere)
        val onServer = syncer.syncItems().items
        assertEquals(setOf(meeting.serverId, up.syncId), onServer.map { it.serverId }.toSet())
        assertEquals(onServer.single { it.serverId == up.syncId }.eTag, up.etag)
        assertTrue(syncer.fetchItems(onServer.filter { it.serverId == up.syncId })!!.single().data.contains("SUMMARY:Made here"))
        assertTrue(calendars.getDirtyOrMarkedTopLevelInCalendarNewEvent(calendarId).isEmpty())

        // the server's: with its organizer and attendees, and its four weekly instances
        val down = calendars.getEventIdByServerId(mailbox.id, meeting.serverId)
        assertEquals("Weekly", calendars.getEventById(down)!!.title)
        val attendees = factory.calendarProvider.queryAttendeesByEventId(down, false).associateBy { it.attendeeEmail }
        assertEquals(setOf("tester@example.test", "ada@example.test", "grace@example.test"), attendees.keys)
        assertEquals(2, attendees.getValue("tester@example.test").attendeeRelationship)
        assertEquals(1, attendees.getValue("ada@example.test").attendeeStatus)
        assertEquals(2, attendees.getValue("grace@example.test").attendeeType)
        factory.calendarProvider.updateCalendarSyncByMailBoxKey(mailbox.id, true, true) // shown, as a folder the user syncs
        val instances = factory.calendarProvider.queryInstanceBetween(1_736_121_600_000L, 1_738_800_000_000L, false).filter { it.eventId == down }
        assertEquals(List(4) { 1_736_154_000_000L + it * 7 * 86_400_000L }, instances.map { it.begin })
        assertTrue(instances.all { it.end!! - it.begin!! == 3_600_000L })
    }

    companion object {
        const val RADICALE = "http://127.0.0.1:5232/"
    }
}
