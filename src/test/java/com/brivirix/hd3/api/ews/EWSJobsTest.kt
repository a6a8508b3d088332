/*
 * Runs the EWS handlers and the engine against ExchangeReplacement, whose server folders and items
 * the tests seed and read back through server.edit. Each test opens the account with use, so the
 * replacement is closed after it. The helpers below run a folder sync, look up local mailboxes,
 * sync one mailbox and list the local messages that match the server's items. Most tests therefore
 * seed the server, sync, and then compare the local rows with the server's state in both
 * directions.
 */
package com.brivirix.hd3.api.ews

import com.brivirix.hd3.api.ews.exception.EWSCommonException
import com.brivirix.hd3.data.interactor.message.action.DeleteMessageInteractor
import com.brivirix.hd3.data.interactor.message.action.MessageActionInteractor
import com.brivirix.hd3.data.interactor.message.action.invoke
import com.brivirix.hd3.data.manager.BatchAppChangeNotifier
import com.brivirix.hd3.data.model.EventProxy
import com.brivirix.hd3.api.ews.handler.EWSMessageItemHandler
import com.brivirix.hd3.api.ews.handler.EWSOnlineSearchHandler
import com.brivirix.hd3.api.ews.ops.EWSMailboxSyncHandler
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.model.EmailAction
import com.brivirix.hd3.domain.model.MessageActionOption
import com.brivirix.hd3.domain.model.SearchParams
import com.brivirix.hd3.engine.eas.handler.FolderSyncHandler
import com.rework.replacement.ews.EwsAddress
import com.rework.replacement.ews.ExchangeReplacement
import com.rework.replacement.ews.ExchangeTestRunner
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(ExchangeTestRunner::class)
class EWSJobsTest {

    /**
     * Returns the status of doFolderSync, which the tests compare with 0 for success and 401 for a
     * refused login; awaitSync runs before that status is handed back.
     */
    private fun ExchangeReplacement.folderSync() =
        FolderSyncHandler(app, account, CommandAlarm.noAlarm, factory).doFolderSync().also { awaitSync() }

    /**
     * Throws NullPointerException when the account has no mailbox of that type, so it is used only
     * for types the folder sync creates.
     */
    private fun ExchangeReplacement.mailbox(type: Int): MailboxEntity =
        factory.mailboxRepository.getMailboxByAccountIdAndType(account.id, type)!!

    /**
     * Reloads the mailbox by id before each sync, so the handler starts from the sync state saved
     * by the previous run rather than the copy the test holds; runBlocking waits for the
     * suspending performSync and returns its status.
     */
    private fun ExchangeReplacement.sync(mailbox: MailboxEntity) =
        runBlocking { EWSMailboxSyncHandler(app, factory, account, factory.mailboxRepository.getMailbox(mailbox.id)!!).performSync() }

    /**
     * Combines the server's live item ids with its tombstones, so a message deleted on the server
     * but still kept here would still be listed; sorting by subject gives the tests a fixed order
     * to index and destructure.
     */
    private fun ExchangeReplacement.messages(mailbox: MailboxEntity) =
        factory.messageRepository.findMessagesByMailboxKeyAndServerIds(mailbox.id,
            server.edit { items.keys + tombstones.map { it.id } }.toList()).sortedBy { it.subject }

    @Test
    fun anAccountsFoldersAndASharedCalendarAreSynced() = ExchangeReplacement().use { ews ->
        ews.server.edit { addFolder(null, addFolder(null, null, "Public Folders", "IPF.Note", "publicfoldersroot").id, "Team Calendar", "IPF.Appointment") }
        assertEquals(0, ews.folderSync())

        assertEquals(ews.server.folder(ews.email, "inbox").id, ews.mailbox(MailboxType.TYPE_INBOX).serverId)
        assertEquals("Sent Items", ews.mailbox(MailboxType.TYPE_SENT).displayName)
        val calendars = ews.factory.mailboxRepository.getMailboxReference(ews.account.id, false).filter { it.type == MailboxType.TYPE_USER_CALENDAR }
        assertEquals(listOf("Team Calendar"), calendars.map { it.displayName })

        // A new folder under the inbox and a deleted junk folder must show up on the second folder
        // sync as one added mailbox and one removed mailbox.
        val project = ews.server.edit { addFolder(ews.email, distinguished(ews.email, "inbox")!!.id, "Project", "IPF.Note") }
        ews.server.edit { deleteFolder(distinguished(ews.email, "junkemail")!!) }
        assertEquals(0, ews.folderSync())
        assertEquals("Project", ews.factory.mailboxRepository.findMailbox(ews.account.id, project.id)!!.displayName)
        assertEquals(null, ews.factory.mailboxRepository.getMailboxByAccountIdAndType(ews.account.id, MailboxType.TYPE_JUNK))
    }

    @Test
    fun theInboxSyncsTwoMessagesAndAChangeOnTheServerComesDown() = ExchangeReplacement().use { ews ->
        val friend = EwsAddress("Friend", "friend@example.org")
        // Subjects sort as Budget before Lunch on Friday, so synced[1] below is the lunch message.
        val lunch = ews.server.deliver(ews.email, friend, "Lunch on Friday", "Shall we meet at noon?")
        ews.server.deliver(ews.email, friend, "Budget", "The numbers are in.")
        ews.folderSync()
        val inbox = ews.mailbox(MailboxType.TYPE_INBOX)

        assertEquals(0, ews.sync(inbox))
        val synced = ews.messages(inbox)
        assertEquals(listOf("Budget", "Lunch on Friday"), synced.map { it.subject })
        assertEquals("friend@example.org", synced[1].fromAddress)
        assertTrue(synced.none { it.flagRead })

        // Each server edit is followed by another sync of the same inbox: first the read mark
        // comes down, giving false for Budget and true for Lunch on Friday, then the delete
        // removes the local row.
        ews.server.edit { markRead(lunch, true) }
        assertEquals(0, ews.sync(inbox))
        assertEquals(listOf(false, true), ews.messages(inbox).map { it.flagRead })

        ews.server.edit { deleteItem(lunch) }
        assertEquals(0, ews.sync(inbox))
        assertEquals(listOf("Budget"), ews.messages(inbox).map { it.subject })
    }

    @Test
    fun aServerSearchFindsAMessage() = ExchangeReplacement().use { ews ->
        ews.server.deliver(ews.email, EwsAddress("Friend", "friend@example.org"), "Quarterly report", "Attached are the figures.")
        ews.server.deliver(ews.email, EwsAddress("Other", "other@example.org"), "Holiday plans", "Beach or mountains?")
        ews.folderSync()
        // initVirtualFolders creates the local search mailbox that the results are written into.
        ews.factory.mailboxRepository.initVirtualFolders(ews.account)
        val search = ews.mailbox(MailboxType.TYPE_SEARCH)
        val params = SearchParams(ews.mailbox(MailboxType.TYPE_INBOX).id, MailboxType.TYPE_INBOX, "quarterly", null, null, true, false, false, false)
            .apply { mLimit = 10 }

        // searchMailbox returns the number of hits, here 1, and stores the hits in the search
        // mailbox.
        val count = EWSOnlineSearchHandler(ews.app, ews.account, CommandAlarm.noAlarm, ews.factory).searchMailbox(params, search.id)

        assertEquals(1, count)
        assertEquals(listOf("Quarterly report"), ews.messages(search).map { it.subject })
    }

    /** Exchange searches a folder's own items only, so a whole-mailbox search runs over the folders below the root. */
    @Test
    fun aWholeMailboxSearchFindsAMessageInTheInbox() = ExchangeReplacement().use { ews ->
        ews.server.edit { addItem(ews.server.folder(ews.email, "inbox").id, "Message") { subject = "Quarterly report" } }
        ews.factory.mailboxRepository.initVirtualFolders(ews.account)
        val search = ews.mailbox(MailboxType.TYPE_SEARCH)
        val params = SearchParams(search.id, MailboxType.TYPE_SEARCH, "quarterly", null, null, true, true, false, false).apply { mLimit = 10 }

        assertEquals(1, EWSOnlineSearchHandler(ews.app, ews.account, CommandAlarm.noAlarm, ews.factory).searchMailbox(params, search.id))
        assertEquals(listOf("Quarterly report"), ews.messages(search).map { it.subject })
    }

    @Test
    fun aFolderIsEmptied() = ExchangeReplacement().use { ews ->
        val trashFolder = ews.server.folder(ews.email, "deleteditems")
        // Two items in Deleted Items are synced down first, so the local trash holds them before
        // it is emptied.
        ews.server.edit { repeat(2) { n -> addItem(trashFolder.id, "Message") { subject = "Old $n" } } }
        ews.folderSync()
        val trash = ews.mailbox(MailboxType.TYPE_TRASH)
        ews.sync(trash)
        assertEquals(2, ews.messages(trash).size)

        // emptyFolderContents returns 1 here and must clear both the server folder and the local
        // trash.
        assertEquals(1, EWSMessageItemHandler(ews.app, ews.account, CommandAlarm.noAlarm, ews.factory).emptyFolderContents(trash.id, false))

        assertTrue(ews.server.edit { itemsIn(trashFolder.id) }.isEmpty())
        assertTrue(ews.messages(trash).isEmpty())
    }

    @Test
    fun aRefusedLoginIsTheJobsError() = ExchangeReplacement(password = "wrong").use { ews ->
        assertEquals(401, ews.folderSync())
        ews.server.deliver(ews.email, EwsAddress(null, "friend@example.org"), "Hi", "Hello")
        // Because the folder sync failed, the inbox is created locally by hand so the mailbox sync
        // has a mailbox to run on.
        val inbox = ews.factory.mailboxRepository.createEmptyMailbox().apply {
            accountKey = ews.account.id
            serverId = ews.server.folder(ews.email, "inbox").id
            displayName = "Inbox"
            type = MailboxType.TYPE_INBOX
            ews.factory.mailboxRepository.createFolder(this)
        }
        // A thrown EWSCommonException becomes an assertion failure, because the mailbox sync must
        // return 401 instead of throwing.
        try {
            ews.sync(inbox)
        } catch (e: EWSCommonException) {
            throw AssertionError("the mailbox sync reports the error as its status", e)
        }.let { assertEquals(401, it) }
        // At least two refused requests are expected: one from the folder sync and one from the
        // mailbox sync.
        assertTrue(ews.server.refusedCount.get() >= 2)
    }

    @Test
    fun theOutboxIsSentThroughEWSAndStandsInSentItems() = ExchangeReplacement().use { ews ->
        ews.folderSync()
        val outbox = ews.mailbox(MailboxType.TYPE_OUTBOX)
        // An unsent message saved in the outbox is what sendMail picks up.
        ews.factory.messageRepository.save(ews.factory.messageRepository.createEmptyMessage().apply {
            accountKey = ews.account.id
            mailboxKey = outbox.id
            from = ews.email
            fromAddress = ews.email
            to = ews.colleague
            subject = "Lunch on Friday"
            text = "Shall we meet at noon?"
            timeStamp = System.currentTimeMillis()
        })

        ews.factory.getOrCreateEngine(ews.account).sendMail(ews.account.id)

        // Sending must leave exactly one copy in the sender's Sent Items, deliver the message to
        // the colleague's inbox and empty the outbox's list of messages waiting to go.
        val sent = ews.server.edit { itemsIn(distinguished(ews.email, "sentitems")!!.id) }.single()
        assertEquals("Lunch on Friday", sent.subject)
        assertEquals(listOf(ews.colleague), sent.to.map { it.email })
        assertEquals(listOf("Lunch on Friday"), ews.server.edit { itemsIn(distinguished(ews.colleague, "inbox")!!.id) }.map { it.subject })
        assertTrue(ews.factory.messageRepository.getAddMessageList(outbox).isEmpty())
    }

    @Test
    fun aMessagesBodyIsFetched() = ExchangeReplacement().use { ews ->
        ews.server.deliver(ews.email, EwsAddress("Friend", "friend@example.org"), "Plans", "<p>Meet at the station.</p>")
        ews.folderSync()
        val message = ews.messages(ews.mailbox(MailboxType.TYPE_INBOX)).single()

        // nxFetchBody returns true once the body is stored; the HTML comes back unchanged apart
        // from surrounding whitespace, hence the trim.
        assertTrue(ews.factory.getOrCreateEngine(ews.account).nxFetchBody(ews.account.id, message.id, false))

        assertEquals("<p>Meet at the station.</p>", ews.factory.messageRepository.getMessageFullBodyByMessageId(message.id)!!.htmlContent?.trim())
    }

    @Test
    fun aFolderIsCreatedRenamedAndDeletedOnTheServer() = ExchangeReplacement().use { ews ->
        ews.folderSync()
        val engine = ews.factory.getOrCreateEngine(ews.account)
        // A folder created without a parent goes under the message folder root, which is where the
        // lookup below searches.
        val root = ews.server.folder(ews.email, "msgfolderroot")

        assertTrue(engine.createFolder(ews.account.id, "Receipts"))
        val created = ews.server.edit { children(root.id, false).single { it.name == "Receipts" } }
        assertEquals("Receipts", ews.factory.mailboxRepository.findMailbox(ews.account.id, created.id)!!.displayName)

        assertTrue(engine.renameFolder(ews.account.id, created.id, "Invoices"))
        // created is the server's own folder object, so the rename shows on it without a new
        // lookup.
        assertEquals("Invoices", created.name)
        assertEquals("Invoices", ews.factory.mailboxRepository.findMailbox(ews.account.id, created.id)!!.displayName)

        // Deleting removes the folder both from the server's map and from the local mailboxes.
        assertTrue(engine.deleteFolder(ews.account.id, created.id))
        assertEquals(null, ews.server.edit { folders[created.id] })
        assertEquals(null, ews.factory.mailboxRepository.findMailbox(ews.account.id, created.id))
    }

    @Test
    fun aReadMarkAndADeleteMadeHereGoUp() = ExchangeReplacement().use { ews ->
        val read = ews.server.deliver(ews.email, EwsAddress("Friend", "friend@example.org"), "Read me", "First")
        val trashFolder = ews.server.folder(ews.email, "deleteditems")
        val gone = ews.server.edit { addItem(trashFolder.id, "Message") { subject = "Delete me" } }
        ews.folderSync()
        val inbox = ews.mailbox(MailboxType.TYPE_INBOX)
        val trash = ews.mailbox(MailboxType.TYPE_TRASH)
        // The read mark goes through MessageActionInteractor, which needs a change notifier, and
        // the delete of the trash item goes through DeleteMessageInteractor. Both run before any
        // sync, so the two syncs below are what carry them to the server.
        val notifier = BatchAppChangeNotifier(ews.factory.messageRepository, ews.factory.mailboxRepository, ews.factory.appChangeNotifier)
        runBlocking {
            MessageActionInteractor(ews.factory, notifier)(ews.messages(inbox).single().id, EmailAction(read = 1), MessageActionOption())
            DeleteMessageInteractor(ews.factory)(setOf(ews.messages(trash).single().id), MessageActionOption())
        }

        assertEquals(0, ews.sync(inbox))
        assertEquals(0, ews.sync(trash))

        // After both syncs the server item is read, the trashed item is gone for good, and no
        // state change is left waiting for the account.
        assertTrue(read.isRead)
        assertEquals(null, ews.server.edit { items[gone.id] })
        assertTrue(ews.factory.messageStateChangeRepository.getPeekChange(ews.account).isNullOrEmpty())
    }

    /**
     * A message moved to a folder and one deleted from the inbox (moved to Deleted Items) move on
     * the server with the inbox's sync; the moved one takes its id in its new folder, so that
     * folder's sync finds it here once.
     */
    @Test
    fun aMoveAndADeleteFromTheInboxMoveTheItemsOnTheServer() = ExchangeReplacement().use { ews ->
        val friend = EwsAddress("Friend", "friend@example.org")
        listOf("Bin me", "File me").forEach { ews.server.deliver(ews.email, friend, it, "Text") }
        val project = ews.server.edit { addFolder(ews.email, distinguished(ews.email, "inbox")!!.id, "Project", "IPF.Note") }
        ews.folderSync()
        val inbox = ews.mailbox(MailboxType.TYPE_INBOX)
        val projectBox = ews.factory.mailboxRepository.findMailbox(ews.account.id, project.id)!!
        ews.sync(inbox)
        // Sorting by subject puts Bin me before File me, which this destructuring relies on.
        val (bin, file) = ews.messages(inbox)
        val notifier = BatchAppChangeNotifier(ews.factory.messageRepository, ews.factory.mailboxRepository, ews.factory.appChangeNotifier)
        runBlocking {
            MessageActionInteractor(ews.factory, notifier)(file.id, EmailAction(mailboxKey = projectBox.id), MessageActionOption())
            DeleteMessageInteractor(ews.factory)(setOf(bin.id), MessageActionOption())
        }

        // A single inbox sync carries both the move and the delete to the server.
        assertEquals(0, ews.sync(inbox))

        fun onServer(folder: String) = ews.server.edit { itemsIn(folder) }.map { it.subject }
        assertEquals(emptyList<String>(), onServer(ews.server.folder(ews.email, "inbox").id))
        assertEquals(listOf("File me"), onServer(project.id))
        assertEquals(listOf("Bin me"), onServer(ews.server.folder(ews.email, "deleteditems").id))
        // The project folder's sync brings the moved message down exactly once, and no move is
        // left waiting.
        assertEquals(0, ews.sync(projectBox))
        assertEquals(listOf("File me"), ews.messages(projectBox).map { it.subject })
        assertTrue(ews.factory.messageMoveRepository.getMoves(ews.account.id).isNullOrEmpty())
    }

    @Test
    fun aCalendarItemMadeHereGoesUpAndOneMadeOnTheServerComesDown() = ExchangeReplacement().use { ews ->
        val calendarFolder = ews.server.folder(ews.email, "calendar")
        val standup = ews.server.edit {
            addItem(calendarFolder.id, "CalendarItem") {
                subject = "Standup"
                start = Instant.parse("2025-01-07T09:00:00Z")
                end = Instant.parse("2025-01-07T09:15:00Z")
                location = "Room 1"
            }
        }
        ews.folderSync()
        val calendar = ews.mailbox(MailboxType.TYPE_CALENDAR)
        val calendars = ews.factory.calendarRepository
        // Looks up the local calendar that belongs to this mailbox; the new event is inserted into
        // it.
        val calendarId = calendars.getCalendarId(ews.email, ews.account.getAccountManagerType(), calendar)
        ews.factory.calendarProvider.insertEvent(EventProxy().apply {
            this.calendarId = calendarId
            title = "Review"
            dtStart = 1_736_326_800_000L // 2025-01-08 09:00 UTC
            // 3_600_000 ms makes the event one hour long, which the server's start and end must
            // then show.
            dtEnd = dtStart!! + 3_600_000
            eventTimezone = "UTC"
        }, false)

        // After the sync, the uploaded event carries the server's id here, and no dirty top-level
        // event remains.
        assertEquals(0, ews.sync(calendar))

        val up = ews.server.edit { itemsIn(calendarFolder.id) }.single { it.subject == "Review" }
        assertEquals(Instant.parse("2025-01-08T09:00:00Z") to Instant.parse("2025-01-08T10:00:00Z"), up.start to up.end)
        assertEquals("Review", calendars.getEventById(calendars.getEventIdByServerId(calendar.id, up.id))!!.title)
        assertTrue(calendars.getDirtyOrMarkedTopLevelInCalendarNewEvent(calendarId).isEmpty())
        val down = calendars.getEventById(calendars.getEventIdByServerId(calendar.id, standup.id))!!
        assertEquals(listOf("Standup", "Room 1"), listOf(down.title, down.eventLocation))
        // The server event's 15 minutes come down as epoch milliseconds: the end minus the start
        // is 900_000.
        assertEquals(1_736_240_400_000L to 1_736_241_300_000L, down.dtStart to down.dtEnd)
        // Both events are now local to the calendar mailbox.
        assertEquals(listOf("Review", "Standup"), calendars.findLocalEvents(calendar.id).mapNotNull { calendars.getEventById(it.id)?.title }.sorted())
    }
}
