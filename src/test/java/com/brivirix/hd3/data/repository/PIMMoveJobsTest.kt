/*
 * Checks the queue of pending moves of PIM items between folders. The first test fills it through
 * the database queries and shows which moves getMoves hands out after success, failure and retry.
 * The second runs against the fake Google server: an event is synced down and a move to a second
 * calendar is queued. A sync of the target calendar through the engine's command queue then
 * carries out the move on the server and locally.
 */
package com.brivirix.hd3.data.repository

import android.os.Bundle
import com.brivirix.hd3.api.gsuite.model.CalendarId
import com.brivirix.hd3.data.DomainFactoryImpl
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.MailboxSyncFrom
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.engine.IEngineFactoryImpl
import com.google.gson.JsonParser
import com.rework.replacement.google.GoogleReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

@RunWith(RobolectricTestRunner::class)
class PIMMoveJobsTest {
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    private val factory = app.domainFactory as DomainFactoryImpl

    @Test
    fun pendingMovesOfAKindAreHandedOutUntilTheyWentThroughOrFailed() {
        runBlocking { app.startJob.join() }
        val queries = factory.database.pIMItemMoveQueries
        // Four moves for account 9, from folder key 10 to 20: items 1 to 3 are of kind 2 and item
        // 4 of kind 3.
        for ((item, kind) in listOf(1L to 2L, 2L to 2L, 3L to 2L, 4L to 3L)) {
            queries.insertPIMItemMove(item, "s$item", 9, 0, 10, 20, "src", "dst", kind)
        }
        val moves = factory.pIMMoveRepository
        // Only moves of the requested kind are returned, in item order.
        assertEquals(listOf(1L, 2L, 3L), moves.getMoves(9, 2)!!.map { it.itemKey })
        assertEquals(20L, moves.getMoves(9, 3)!!.single().dstFolderKey)

        // Item 2 is reported both as moved and as failed and leaves the queue either way, while
        // retried item 3 stays.
        moves.upsyncSuccessful(longArrayOf(1, 2), 1)
        moves.upsyncFail(longArrayOf(2), 1)
        moves.upsyncRetry(longArrayOf(3), 1)
        assertEquals(listOf(3L), moves.getMoves(9, 2)!!.map { it.itemKey })
    }

    /**
     * An event moved here to another Gmail calendar, queued in PIMItemMove, moves on the server with
     * the next sync of a calendar through the engine's queue, and is in its new calendar here.
     */
    @Test
    fun aQueuedEventMoveReachesTheServerWithTheNextCalendarSync() = GoogleReplacement().use { google ->
        val event = google.server.calendar.addEvent(google.email, JsonParser.parseString(
            """{"summary":"Planning","start":{"dateTime":"2025-03-03T09:00:00Z"},"end":{"dateTime":"2025-03-03T10:00:00Z"}}""").asJsonObject)
        val workId = google.server.calendar.addCalendar("Work")
        val engine = factory.engine as IEngineFactoryImpl
        // The first run syncs the account's folder list and events down.
        runBlocking { engine.commandProcessor.process(google.account.id, Bundle()) }
        // Kind 2 is what getKindMailbox gives these calendar mailboxes, and the move is queued
        // under the same kind.
        val calendars = factory.mailboxRepository.getMailboxReference(google.account.id, true).filter { MailboxEntity.getKindMailbox(it.type) == 2 }
        val primary = calendars.single { it.type == MailboxType.TYPE_CALENDAR }
        // The second calendar is found by the id parsed from its server id.
        val work = calendars.single { CalendarId.create(it.serverId)?.id == workId }
        val local = factory.calendarRepository.findLocalEvents(primary.id).single().id
        // Queues the local event's move from the primary calendar to Work, keyed by folder ids and
        // by server ids on both sides.
        factory.database.pIMItemMoveQueries.insertPIMItemMove(local, event, google.account.id, 0, primary.id, work.id, primary.serverId, work.serverId, 2)

        // Queuing a sync of the target calendar is what lets the pending move run.
        factory.easCommandRepository.enqueue(work, MailboxSyncFrom.SYNC_FROM_USER)
        assertEquals(0, runBlocking { engine.commandProcessor.process(google.account.id, Bundle()) })

        assertEquals(listOf(event), google.server.calendar.events(workId).map { it.get("id").asString })
        assertTrue(google.server.calendar.events(google.email).isEmpty())
        assertEquals(listOf(event), factory.calendarRepository.findLocalEvents(work.id).map { it.syncId })
        assertTrue(factory.calendarRepository.findLocalEvents(primary.id).isEmpty())
        // The move leaves the queue once it is done.
        assertTrue(factory.pIMMoveRepository.getMoves(google.account.id, 2)!!.isEmpty())
    }
}
