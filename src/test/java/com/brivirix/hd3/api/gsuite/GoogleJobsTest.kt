/*
 * Runs the Gmail, Calendar, People, Tasks and Drive code paths against an in-process
 * GoogleReplacement, which supplies a fake server, a domain factory, an app and a signed-in
 * account for each test. Each test seeds the fake server, drives the app through its engine,
 * command processor, job classes or interactors, then checks both the server's JSON state and the
 * local repositories. GoogleReplacement is opened with use, so each test gets its own server and
 * factory and shares no state with the others. Tests that sync first call the command processor,
 * whose first run builds the folder list before any folder has items.
 */
package com.brivirix.hd3.api.gsuite

import android.content.ContentValues
import android.os.Bundle
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.gsuite.exception.GoogleCommonException
import com.brivirix.hd3.api.gsuite.job.GmailJobEventColors
import com.brivirix.hd3.api.gsuite.job.GmailJobTaskDelete
import com.brivirix.hd3.api.gsuite.job.GmailJobUploadFile
import com.brivirix.hd3.api.gsuite.model.CalendarId
import com.brivirix.hd3.data.DomainFactoryImpl
import com.brivirix.hd3.data.interactor.message.ForwardAsAttachmentInteractor
import com.brivirix.hd3.data.interactor.message.action.ArchiveMessageInteractor
import com.brivirix.hd3.data.interactor.message.action.MessageActionInteractor
import com.brivirix.hd3.data.interactor.message.action.archiveMessagesByAccount
import com.brivirix.hd3.data.manager.BatchAppChangeNotifier
import com.brivirix.hd3.data.model.ContactProxy
import com.brivirix.hd3.data.model.EventProxy
import com.brivirix.hd3.data.model.SyncItemProxy
import com.brivirix.hd3.domain.entity.ColorType
import com.brivirix.hd3.domain.entity.TaskEntity
import com.brivirix.hd3.domain.entity.consts.MailboxSyncFrom
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.entity.toContentValue
import com.brivirix.hd3.domain.interactor.interactors.DriveUploadInteractor
import com.brivirix.hd3.domain.interactor.interactors.GoogleDriveUploadInteractor
import com.brivirix.hd3.domain.model.EmailAction
import com.brivirix.hd3.domain.model.MessageActionOption
import com.brivirix.hd3.domain.model.OOFContent
import com.brivirix.hd3.domain.model.SearchParams
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.model.contact.ContactField
import com.brivirix.hd3.domain.model.contact.DataContactField
import com.brivirix.hd3.domain.model.drive.DriveUploadFile
import com.brivirix.hd3.domain.model.virtual.ConversationItemId
import com.brivirix.hd3.domain.model.virtual.ConversationItemType
import com.brivirix.hd3.domain.status.OofState
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException
import com.brivirix.hd3.engine.IEngineFactoryImpl
import com.brivirix.hd3.utils.PackedString
import com.google.gson.JsonParser
import com.rework.replacement.google.GoogleReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant

/**
 * Robolectric supplies the Android classes the factory and repositories touch, such as Bundle and
 * ContentValues, so these tests run on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class GoogleJobsTest {

    /**
     * Writes the text into a cache temp file and wraps it as an upload item whose size is
     * text.length; for the ASCII names and texts used here that equals the byte count written.
     */
    private fun GoogleReplacement.upload(name: String, text: String): DriveUploadFile {
        // The file comes from the factory's file manager, so its stream is the same IFile stream
        // the upload job reads back.
        val file = factory.fileManager.createCacheTempFile(name)
        file.newBufferedOutputStream().use { it.write(text.toByteArray()) }
        return DriveUploadFile(name, file, text.length)
    }

    /**
     * Uploads one file through the Drive interactor and checks the returned link, the stored name
     * and content, the sharing permission and the parent folder on the fake server.
     */
    @Test
    fun aFileGoesUpToDriveAndItsShareLinkComesBack() = GoogleReplacement().use { google ->
        val item = google.upload("report.txt", "quarterly numbers")
        // executeSync is a suspend call; runBlocking holds the test thread until the upload and
        // link creation finish.
        val links = runBlocking { GoogleDriveUploadInteractor(google.factory).executeSync(DriveUploadInteractor.Param(google.account, listOf(item))) }

        // single() fails the test unless exactly one link comes back for the one item.
        val link = links.single()
        // The Drive file id is the text between "/file/d/" and "/view" in the share link; for a
        // link ending in "/file/d/abc/view" it is "abc".
        val id = link.url.substringAfter("/file/d/").substringBefore("/view")
        val file = google.server.drive.file(id)!!
        assertEquals("report.txt", link.name)
        assertEquals("report.txt", file.get("name").asString)
        assertEquals("quarterly numbers", String(google.server.drive.content(id)!!))
        // The first permission of the uploaded file must be of type "anyone", which is what lets
        // the link open without sign-in.
        assertEquals("anyone", file.getAsJsonArray("permissions")[0].asJsonObject.get("type").asString)
        // The file's first parent id leads to the folder the upload created or reused, which must
        // be named "Attachments".
        val folder = google.server.drive.file(file.getAsJsonArray("parents")[0].asString)!!
        assertEquals("Attachments", folder.get("name").asString)
    }

    private fun mail(n: Int) = ("From: Ann <ann@example.org>\r\nTo: user@gmail.example\r\nSubject: Note $n\r\n" +
        "Message-ID: <note$n@example.org>\r\nContent-Type: text/plain; charset=utf-8\r\n\r\nBody number $n\r\n").toByteArray()

    /**
     * Adds a one-hour "Planning" event to the calendar whose id is the account's email address.
     */
    private fun addPlanning(google: GoogleReplacement) = google.server.calendar.addEvent(google.email, JsonParser.parseString("""{"summary":"Planning",
        "start":{"dateTime":"2025-03-03T09:00:00Z"},"end":{"dateTime":"2025-03-03T10:00:00Z"}}""").asJsonObject)

    /**
     * Checks the first full sync of folders and inbox, then an incremental sync that applies a
     * server-side read and a server-side delete.
     */
    @Test
    fun theFolderListAndTheInboxComeDownAndLaterChangesComeThroughHistory() = GoogleReplacement().use { google ->
        val factory = google.factory
        // deliver returns the server's message id; the three ids are kept in delivery order so
        // later steps can pick them by index.
        val ids = (1..3).map { google.server.gmail.deliver(mail(it)) }
        val work = google.server.calendar.addCalendar("Work")
        google.server.people.addGroup("Book club")
        google.server.tasks.addList("Errands")
        // The cast exposes commandProcessor, which the factory's engine interface does not offer
        // here.
        val engine = factory.engine as IEngineFactoryImpl

        // The first run syncs the folder list, then each new folder's first sync it queued.
        assertEquals(0, runBlocking { engine.commandProcessor.process(google.account.id, Bundle()) })
        // Keys each local folder by its server id; if two folders shared a server id, associateBy
        // would keep only the last.
        val folders = factory.mailboxRepository.getMailboxReference(google.account.id, true).associateBy { it.serverId }
        // The folder list holds Gmail system labels, a user label id and two people-based folders
        // whose server ids carry the account's email address.
        assertTrue(folders.keys.containsAll(listOf("INBOX", "SENT", "TRASH", "Label_1", "people/${google.email}", "other_people/${google.email}")))
        assertEquals(MailboxType.TYPE_INBOX, folders["INBOX"]!!.type)
        assertEquals("Notes", google.server.gmail.labelNamed("Notes")!!.name)
        // CalendarId.create parses the folder's server id and may give null, so ?.id keeps
        // non-calendar folders from matching the new calendar's id.
        assertTrue(folders.values.any { it.displayName == "Work" && CalendarId.create(it.serverId)?.id == work })
        assertTrue(folders.values.any { it.displayName == "Errands" })
        assertTrue(factory.categoryRepository.getCategoriesByAccountId(google.account.id).any { it.displayName == "Book club" })

        val inbox = folders["INBOX"]!!
        val messages = factory.messageRepository
        // Compares as sets because the local order of messages need not follow delivery order.
        assertEquals(ids.toSet(), messages.getGmailLocalMessages(google.account, inbox.serverId).map { it.serverId }.toSet())
        assertEquals("Note 1", messages.getMessageByMailboxAndServerId(inbox, ids[0])!!.subject)
        // A freshly delivered message carries UNREAD on the server, so it must come down unread.
        assertFalse(messages.getMessageByMailboxAndServerId(inbox, ids[0])!!.flagRead)

        // Removes UNREAD from the first message and deletes the second on the server only, so the
        // local copies change only when the next sync picks the changes up.
        google.server.gmail.modify(ids[0], emptyList(), listOf("UNREAD"))
        google.server.gmail.delete(ids[1])
        // Queues a user-started inbox sync; without it the next process run has no inbox command
        // to run.
        factory.easCommandRepository.enqueue(inbox, MailboxSyncFrom.SYNC_FROM_USER)
        assertEquals(0, runBlocking { engine.commandProcessor.process(google.account.id, Bundle()) })

        // Two of three remain: the deleted message is gone locally and the others are kept.
        assertEquals(setOf(ids[0], ids[2]), messages.getGmailLocalMessages(google.account, inbox.serverId).map { it.serverId }.toSet())
        assertTrue(messages.getMessageByMailboxAndServerId(inbox, ids[0])!!.flagRead)
    }

    /**
     * Checks that a server event, contact and task come down on first sync, then that one item of
     * each kind made locally goes up and is linked to its server id.
     */
    @Test
    fun anEventAContactAndATaskGoUpAndComeDown() = GoogleReplacement().use { google ->
        val factory = google.factory
        val engine = factory.engine as IEngineFactoryImpl
        addPlanning(google)
        google.server.people.addContact(JsonParser.parseString(
            """{"names":[{"givenName":"Grace","familyName":"Hopper"}],"emailAddresses":[{"value":"grace@example.org"}]}""").asJsonObject)
        val list = google.server.tasks.addList("Errands")
        google.server.tasks.addTask(list, "Buy stamps", "at the post office")

        // the first run syncs the folder list, then each folder's first sync: the server's items come down
        runBlocking { engine.commandProcessor.process(google.account.id, Bundle()) }
        val folders = factory.mailboxRepository.getMailboxReference(google.account.id, true)
        // single() also asserts that first sync made exactly one calendar folder.
        val calendar = folders.single { it.type == MailboxType.TYPE_CALENDAR }
        // The contacts folder is found by its server id, built from the account's email the same
        // way as in the folder-list test.
        val book = factory.mailboxRepository.findMailbox(google.account.id, "people/${google.email}")!!
        val taskList = factory.mailboxRepository.findMailbox(google.account.id, list)!!
        val events = factory.calendarRepository
        val planning = events.findLocalEvents(calendar.id).single()
        assertEquals("Planning", events.getEventById(planning.id)!!.title)
        // The event's start is stored locally in epoch milliseconds; this value must match the
        // seeded dateTime after conversion.
        assertEquals(1_740_992_400_000L, events.getEventById(planning.id)!!.dtStart)
        val contacts = factory.contactsRepository
        assertEquals("Grace Hopper", factory.contactsProvider.queryContact(contacts.findLocalContacts(book.id).single().id)!!.displayName)
        val tasks = factory.tasksRepository
        val stamps = tasks.findLocalTasks(taskList.id).single()
        // getUpdateItem looks the task up by the server id it took on download and returns a
        // TaskEntity with the server title.
        assertEquals("Buy stamps", (tasks.getUpdateItem(taskList, stamps.syncId!!) as TaskEntity).subject)

        // made here: each goes up with the next sync of its folder and takes the server's id
        val calendarId = events.getCalendarId(google.email, google.account.getAccountManagerType(), calendar)
        val review = factory.calendarProvider.insertEvent(EventProxy().apply {
            this.calendarId = calendarId
            title = "Review"
            dtStart = 1_741_080_000_000L // 2025-03-04 09:20 UTC
            // 1_800_000 ms is thirty minutes, so the event runs from dtStart to half an hour
            // later.
            dtEnd = dtStart!! + 1_800_000
            eventTimezone = "UTC"
        }, false)
        // The contact is inserted with the book folder as its mailbox and the account as owner, so
        // the book's next sync sees it as a new local item.
        val adaId = factory.contactsProvider.insert(ContactProxy().apply {
            mailboxKey = book.id
            accountKey = google.account.id
            displayName = "Ada Lovelace"
            name = ContactField.StructureName(firstName = "Ada", lastName = "Lovelace")
            emails = listOf(ContactField.EmailAddress(label = DataContactField.EmailType.Email1, emailAddress = "ada@example.org"))
        }.toContentValue(), false)
        (factory as DomainFactoryImpl).database.todoListQueries.save((tasks.createEmptyTask() as SyncItemProxy).apply {
            accountKey = google.account.id; mailboxKey = taskList.id; subject = "Water the plants"; body = "twice a week"; syncDirty = true
        }.toRow())
        // Each of the three folders is queued, so one process run uploads all three new items.
        listOf(calendar, book, taskList).forEach { factory.easCommandRepository.enqueue(it, MailboxSyncFrom.SYNC_FROM_USER) }
        runBlocking { engine.commandProcessor.process(google.account.id, Bundle()) }

        val event = google.server.calendar.events(google.email).single { it.get("summary").asString == "Review" }
        // Instant.parse and toString normalize the server's dateTime, so an offset form and a Z
        // form of the same instant compare equal.
        assertEquals("2025-03-04T09:20:00Z", Instant.parse(event.getAsJsonObject("start").get("dateTime").asString).toString())
        // The local event, matched by the row id the insert returned, must now hold the server's
        // event id as its syncId.
        assertEquals(event.get("id").asString, events.findLocalEvents(calendar.id).single { it.id == review }.syncId)
        val ada = google.server.people.contacts().single { it.getAsJsonArray("emailAddresses")[0].asJsonObject.get("value").asString == "ada@example.org" }
        assertEquals("Ada", ada.getAsJsonArray("names")[0].asJsonObject.get("givenName").asString)
        assertEquals(ada.get("resourceName").asString, contacts.findLocalContacts(book.id).single { it.id == adaId }.syncId)
        val plants = google.server.tasks.tasks(list).single { it.get("title").asString == "Water the plants" }
        assertEquals("twice a week", plants.get("notes").asString)
        // The set holds the downloaded task's original syncId and the uploaded task's new server
        // id, proving both local tasks are linked and no third was made.
        assertEquals(setOf(stamps.syncId, plants.get("id").asString), tasks.findLocalTasks(taskList.id).map { it.syncId }.toSet())
    }

    /** An event changed here goes up with no conference as a JSON null, not as the text "null". */
    @Test
    fun anEventChangedHereGoesUpWithItsConferenceCleared() = GoogleReplacement().use { google ->
        val factory = google.factory
        val engine = factory.engine as IEngineFactoryImpl
        addPlanning(google)
        runBlocking { engine.commandProcessor.process(google.account.id, Bundle()) }
        val calendar = factory.mailboxRepository.getMailboxReference(google.account.id, true).single { it.type == MailboxType.TYPE_CALENDAR }
        val planning = factory.calendarRepository.findLocalEvents(calendar.id).single()

        // Changes only the title through the calendar provider, which the next calendar sync must
        // send up as an update.
        factory.calendarProvider.updateEvents(ContentValues().apply { put("title", "Planning moved") }, planning.id, false, false, false, false)
        factory.easCommandRepository.enqueue(calendar, MailboxSyncFrom.SYNC_FROM_USER)
        // A 0 from process is taken as a run with no error in every test that checks it.
        assertEquals(0, runBlocking { engine.commandProcessor.process(google.account.id, Bundle()) })

        val event = google.server.calendar.events(google.email).single()
        assertEquals("Planning moved", event.get("summary").asString)
        // Gson's get returns Java null for a missing key, so isJsonNull passes only if
        // conferenceData is present as a JSON null.
        assertTrue(event.get("conferenceData").isJsonNull)
    }

    @Test
    fun aTaskDeleteWithNoFolderDeletesFromTheDefaultList() = GoogleReplacement().use { google ->
        val stamps = google.server.tasks.addTask("@default", "Buy stamps")
        // The null argument is the folder, so the job has only the delete element's server id to
        // go on.
        val job = GmailJobTaskDelete(google.app, CommandNotifier.NoNotifier, null, listOf(DeleteElement.createInstance(ServerId(stamps))), google.factory)

        assertEquals(0, runBlocking { job.run(google.account) })
        assertTrue(google.server.tasks.tasks("@default").isEmpty())
    }

    /**
     * Checks that an outbox message is sent through Gmail, shows up under SENT and is cleared from
     * the local outbox's pending list.
     */
    @Test
    fun theOutboxIsSentThroughGmailAndStandsInItsSentLabel() = GoogleReplacement().use { google ->
        val factory = google.factory
        // Creates the local virtual folders, without which the outbox lookup below would return
        // null.
        factory.mailboxRepository.initVirtualFolders(google.account)
        val outbox = factory.mailboxRepository.getMailboxByAccountIdAndType(google.account.id, MailboxType.TYPE_OUTBOX)!!
        val message = factory.messageRepository.createEmptyMessage().apply {
            accountKey = google.account.id
            mailboxKey = outbox.id
            from = google.email
            fromAddress = google.email
            to = "friend@example.org"
            subject = "Lunch on Friday"
            text = "Shall we meet at noon?"
            timeStamp = System.currentTimeMillis()
        }
        factory.messageRepository.save(message)

        // sendMail runs on the account's engine and sends what is waiting in the outbox.
        factory.getOrCreateEngine(google.account).sendMail(google.account.id)

        val sent = google.server.gmail.messagesWithLabel("SENT").single()
        assertEquals("Lunch on Friday", sent.header("Subject"))
        assertEquals("friend@example.org", sent.header("To"))
        // The snippet of the sent message must be its plain text body.
        assertEquals("Shall we meet at noon?", google.server.gmail.snippet(sent))
        assertTrue(factory.messageRepository.getAddMessageList(outbox).isEmpty())
    }

    /**
     * Checks one token refresh after expiry, then a refused refresh surfacing as the sign-in
     * error.
     */
    @Test
    fun anExpiredTokenIsRefreshedOnceAndARefusedRefreshIsTheSignInError() = GoogleReplacement().use { google ->
        val hostAuth = google.factory.accountRepository.getOrCreateHostAuthRecv(google.account)
        // Keeps the access token read before expiry so the refresh can be shown to have replaced
        // it.
        val before = google.factory.hostAuthRepository.getOrCreateCredential(hostAuth).accessToken!!.toInsecureString()
        google.server.expireAccessTokens()
        // The upload job is only a carrier for an authorized call; its first request meets the
        // expired token and must trigger a refresh.
        runBlocking { GmailJobUploadFile(google.app, google.upload("a.txt", "a"), CommandNotifier.NoNotifier, google.factory).run(google.account) }

        // Exactly one refresh must happen for the one job run.
        assertEquals(1, google.server.refreshCount.get())
        val stored = google.factory.hostAuthRepository.getCredential(hostAuth, true)!!
        assertNotEquals(before, stored.accessToken!!.toInsecureString())
        // The stored credential's expiration must lie in the future after the refresh.
        assertTrue(stored.expiration > System.currentTimeMillis())

        google.server.expireAccessTokens()
        // With access tokens expired and refresh tokens revoked, the next call cannot get a
        // working token.
        google.server.revokeRefreshTokens()
        try {
            runBlocking { GmailJobUploadFile(google.app, google.upload("b.txt", "b"), CommandNotifier.NoNotifier, google.factory).run(google.account) }
            // Reaching this line means the job returned normally, which fails the test.
            fail("a refused refresh must fail the job")
        } catch (e: GoogleCommonException) {
            // The job must wrap the refused refresh as a 401 GoogleCommonException whose cause is
            // AuthenticationFailedException.
            assertEquals(401, e.statusCode)
            assertTrue(e.cause is AuthenticationFailedException)
        }
    }

    /**
     * From the engine's Gmail handler: every unread message of the inbox is marked read on the
     * server and here; a waiting read change goes, a waiting star keeps only the star.
     */
    @Test
    fun markAllAsReadReadsTheFolderOnTheServerAndHereAndSettlesItsWaitingReadChanges() = GoogleReplacement().use { google ->
        val factory = google.factory
        val ids = listOf("One", "Two", "Three").map { google.server.gmail.deliver("From: friend@example.org\r\nSubject: $it\r\n\r\n$it\r\n".toByteArray()) }
        val handler = (factory.engine as IEngineFactoryImpl).createCommandHandler(google.account)
        val inbox = factory.mailboxRepository.newSystemMailbox(google.account.id, MailboxType.TYPE_INBOX).apply {
            serverId = "INBOX"
            factory.mailboxRepository.save(this)
        }
        // One inbox sync brings the three delivered messages down before any state changes are
        // added.
        runBlocking { handler.createMailboxSyncHandler(inbox, null).performSync() }
        // The timestamp query gives lightweight rows; each is reloaded by id to get the full
        // message with its flags.
        val local = factory.messageRepository.getLocalMessagesByTimestamp(google.account, inbox, 0).map { factory.messageRepository.getMessage(it.id)!! }
        assertEquals(3, local.size)
        val states = factory.messageStateChangeRepository
        // Queues a read change for the first message: flagReadValue is 1 and every other value is
        // -1, with null category, subject and type.
        states.addToMessageStateChange(inbox.type, local[0].id, 1, -1, -1, -1, -1, -1, null, null, null)
        // Queues a favorite change for the second message: flagFavoriteValue is 1 and
        // flagReadValue is -1.
        states.addToMessageStateChange(inbox.type, local[1].id, -1, 1, -1, -1, -1, -1, null, null, null)

        handler.createMessageItemOperation().markAllAsRead(inbox.id)

        // No delivered message may keep the UNREAD label on the server.
        assertTrue(ids.none { "UNREAD" in google.server.gmail.message(it)!!.labelIds })
        assertTrue(local.all { factory.messageRepository.getMessage(it.id)!!.flagRead })
        // The inbox's stored unread count must drop to 0 along with the message flags.
        assertEquals(0, factory.mailboxRepository.getMailbox(inbox.id)!!.unreadCount)
        // Only the favorite change remains queued; single() fails if the read change survived or
        // the entry vanished.
        val waiting = states.getPeekChange(google.account)!!.single()
        assertEquals(local[1].id, waiting.messageId)
        assertEquals(1, waiting.newFlagFavorite)
        // The surviving entry keeps its star and carries -1 for read, so the read change it never
        // held is not added.
        assertEquals(-1, waiting.newFlagRead)
    }

    /**
     * Builds an INBOX system mailbox for the account and saves it; each call saves a new mailbox.
     */
    private fun GoogleReplacement.inbox() = factory.mailboxRepository.newSystemMailbox(account.id, MailboxType.TYPE_INBOX).apply {
        serverId = "INBOX"
        factory.mailboxRepository.save(this)
    }

    /**
     * Builds the engine's command handler for the account, the entry to the sync, free/busy and
     * directory operations below.
     */
    private fun GoogleReplacement.handler() = (factory.engine as IEngineFactoryImpl).createCommandHandler(account)

    /** The account keeps the version its setup's check answered, so a server search of a message not synced yet runs. */
    @Test
    fun aServerSearchFindsAMessageNotSyncedYet() = GoogleReplacement().use { google ->
        val factory = google.factory
        val ids = listOf("Quarterly report", "Holiday plans").map { google.server.gmail.deliver("From: ann@example.org\r\nSubject: $it\r\n\r\n$it\r\n".toByteArray()) }
        val inbox = google.inbox()
        factory.mailboxRepository.initVirtualFolders(google.account)
        val search = factory.mailboxRepository.getMailboxByAccountIdAndType(google.account.id, MailboxType.TYPE_SEARCH)!!
        // The search runs on the local inbox with the query "quarterly" and at most 10 results.
        val params = SearchParams(inbox.id, MailboxType.TYPE_INBOX, "quarterly", null, null, true, false, false, false).apply { mLimit = 10 }

        assertEquals("16.1", google.account.protocolVersion)
        // A positive return from searchMessages is taken as at least one match found on the
        // server.
        assertTrue(factory.getOrCreateEngine(google.account).searchMessages(google.account.id, params, search.id) > 0)

        // Only the matching message is found locally by server id, since the other one was never
        // synced or returned by the search.
        assertEquals(listOf("Quarterly report"), factory.messageRepository.findMessagesByServerIds(google.account.id, ids).map { it.subject })
    }

    @Test
    fun theOutOfOfficeReplyIsSetAndReadBackAndTheUserInformationIsTheSendAsAddress() = GoogleReplacement().use { google ->
        val engine = google.factory.getOrCreateEngine(google.account)
        val away = OOFContent(oofState = OofState.GLOBAL.value, subject = "Away", internalReplyMessage = "Back on Monday", internalBodyType = 1)

        // Both the set call and the status read back are expected to return -1.
        assertEquals(-1, engine.nxSetOOF(google.account.id, away))
        val (status, oof) = engine.nxGetOOF(google.account.id, false)!!

        assertEquals(-1, status)
        assertEquals(listOf("Away", "Back on Monday"), listOf(oof!!.subject, oof.internalReplyMessage))
        // The state is set as GLOBAL but must read back as TIME_BASED.
        assertEquals(OofState.TIME_BASED.value, oof.oofState)
        // The primary email address in the user information must equal the account's email.
        assertEquals(google.email, engine.nxGetUserInformation(google.account.id).getString("account_primary_email_address"))
    }

    /** The reply to an invitation mail marks the user's attendance on the event of its UID in the primary calendar. */
    @Test
    fun aMeetingRequestIsAcceptedOnItsCalendarEvent() = GoogleReplacement().use { google ->
        val factory = google.factory
        // The event's iCalUID is the UID the invitation carries, and the account is an attendee
        // still waiting to reply.
        google.server.calendar.addEvent(google.email, JsonParser.parseString("""{"summary":"Review","iCalUID":"review-1@example.org",
            "start":{"dateTime":"2025-03-03T09:00:00Z"},"end":{"dateTime":"2025-03-03T10:00:00Z"},
            "attendees":[{"email":"${google.email}","responseStatus":"needsAction"}]}""").asJsonObject)
        val invitation = factory.messageRepository.createEmptyMessage().apply {
            accountKey = google.account.id
            mailboxKey = google.inbox().id
            subject = "Invitation: Review"
            // meetingInfo packs the UID so the meeting response can find the event by iCalUID.
            meetingInfo = PackedString.Builder().put("UID", "review-1@example.org").toString()
            factory.messageRepository.save(this)
        }

        // Response code 1 must become "accepted" on the attendee entry.
        assertTrue(factory.getOrCreateEngine(google.account).sendMeetingResponse(invitation.id, google.account.id, 1))

        val attendee = google.server.calendar.events(google.email).single().getAsJsonArray("attendees").single().asJsonObject
        // The event must still have exactly one attendee, the account, now with the accepted
        // status.
        assertEquals(google.email to "accepted", attendee.get("email").asString to attendee.get("responseStatus").asString)
    }

    /** The reply changes the user's own attendance and keeps the event's other guests. */
    @Test
    fun aMeetingReplyKeepsTheOtherGuests() = GoogleReplacement().use { google ->
        google.server.calendar.addEvent(google.email, JsonParser.parseString("""{"summary":"Plan","iCalUID":"plan-1@example.org",
            "start":{"dateTime":"2025-03-04T09:00:00Z"},"end":{"dateTime":"2025-03-04T10:00:00Z"},"attendees":[
            {"email":"ann@example.org","responseStatus":"accepted"},{"email":"${google.email}","responseStatus":"needsAction"}]}""").asJsonObject)
        val invitation = google.factory.messageRepository.createEmptyMessage().apply {
            accountKey = google.account.id
            mailboxKey = google.inbox().id
            meetingInfo = PackedString.Builder().put("UID", "plan-1@example.org").toString()
            google.factory.messageRepository.save(this)
        }

        // Response code 3 must become "declined" for the account's own attendee entry.
        assertTrue(google.factory.getOrCreateEngine(google.account).sendMeetingResponse(invitation.id, google.account.id, 3))

        val attendees = google.server.calendar.events(google.email).single().getAsJsonArray("attendees").map { it.asJsonObject }
        // The other guest keeps its place and status, and the order of attendees is kept.
        assertEquals(listOf("ann@example.org" to "accepted", google.email to "declined"),
            attendees.map { it.get("email").asString to it.get("responseStatus").asString })
    }

    /**
     * Checks that a half-hour event is marked in the merged free/busy string for a two-hour
     * window.
     */
    @Test
    fun freeBusyMarksTheHalfHoursOfAnEvent() = GoogleReplacement().use { google ->
        google.server.calendar.addEvent(google.email, JsonParser.parseString(
            """{"summary":"Standup","start":{"dateTime":"2025-03-03T09:30:00Z"},"end":{"dateTime":"2025-03-03T10:00:00Z"}}""").asJsonObject)

        // The window spans two hours and the event its second half hour.
        val result = google.handler().createFreeBusyOperation()!!.queryFreeBusy(arrayOf(google.email), "2025-03-03T09:00:00Z", "2025-03-03T11:00:00Z")

        // Five characters come back for the two-hour window; only the second, covering the event's
        // half hour, is 2 and the rest are 0.
        assertEquals("02000", result.freeBusyData.single()["mergedFreeBusy"])
    }

    /**
     * With no events, a one-hour window comes back as three characters, all 0.
     */
    @Test
    fun freeBusyOfACalendarWithNoEventsIsAllFree() = GoogleReplacement().use { google ->
        val result = google.handler().createFreeBusyOperation()!!.queryFreeBusy(arrayOf(google.email), "2025-03-03T09:00:00Z", "2025-03-03T10:00:00Z")

        assertEquals("000", result.freeBusyData.single()["mergedFreeBusy"])
    }

    /**
     * Adds two directory people, only one of whom matches the query, and checks the fields mapped
     * from the match.
     */
    @Test
    fun theDirectorySearchFindsAPersonOfTheDomain() = GoogleReplacement().use { google ->
        google.server.people.addDirectoryPerson(JsonParser.parseString("""{"names":[{"givenName":"Grace","familyName":"Hopper"}],
            "emailAddresses":[{"value":"grace@example.org"}],"organizations":[{"name":"Navy","title":"Rear Admiral"}]}""").asJsonObject)
        google.server.people.addDirectoryPerson(JsonParser.parseString("""{"names":[{"givenName":"Alan"}],"emailAddresses":[{"value":"alan@example.org"}]}""").asJsonObject)

        // The search starts at offset 0 and asks for at most 10 results.
        val gal = google.handler().createSearchDirectoryOperation()!!.search("grace", 0, 10, false)!!

        val grace = gal.galData.single()
        // Email, display name and company must come from emailAddresses, the joined given and
        // family names, and the organization name.
        assertEquals(listOf("grace@example.org", "Grace Hopper", "Navy"), listOf(grace["emailAddress"], grace["displayName"], grace["company"]))
    }

    @Test
    fun theServersMessageCountIsTheMailboxsTotal() = GoogleReplacement().use { google ->
        repeat(3) { google.server.gmail.deliver(mail(it)) }

        // Three delivered messages must give a server total of 3.
        assertEquals(3L, google.factory.getOrCreateEngine(google.account).getServerTotalMessageCount(google.account.id))
    }

    /** A message forwarded as an attachment is the whole message as Gmail keeps it. */
    @Test
    fun aMessageForwardedAsAnAttachmentIsItsWholeSource() = GoogleReplacement().use { google ->
        val factory = google.factory
        // The raw source uses CRLF line ends; the forwarded attachment must reproduce it byte for
        // byte.
        val raw = "From: Ann <ann@example.org>\r\nTo: ${google.email}\r\nSubject: Minutes\r\n\r\nAs it came\r\n"
        val id = google.server.gmail.deliver(raw.toByteArray())
        val inbox = google.inbox()
        runBlocking { google.handler().createMailboxSyncHandler(inbox, null).performSync() }
        val message = factory.messageRepository.getMessageByMailboxAndServerId(inbox, id)!!

        // The interactor builds the attachment from the local message id and can return null,
        // which !! turns into a failure.
        val eml = runBlocking { ForwardAsAttachmentInteractor(google.account.id, factory)(message.id) }!!

        // The attachment's name is the subject with ".eml" added.
        assertEquals("Minutes.eml", eml.name)
        assertEquals(raw, String(eml.newBufferedInputStream().use { it.readBytes() }))
    }

    /** An archived message loses INBOX on the server with the inbox's next sync, a message moved to a label trades INBOX for it. */
    @Test
    fun anArchiveAndAMoveGoUpAsLabelChanges() = GoogleReplacement().use { google ->
        val factory = google.factory
        val engine = factory.engine as IEngineFactoryImpl
        // Destructuring gives the two server ids in delivery order: the first is archived, the
        // second moved.
        val (archived, moved) = listOf(1, 2).map { google.server.gmail.deliver(mail(it)) }
        runBlocking { engine.commandProcessor.process(google.account.id, Bundle()) }
        // createFolder makes a new label on the server and a local folder for it.
        assertTrue(factory.getOrCreateEngine(google.account).createFolder(google.account.id, "Receipts"))
        val receipts = factory.mailboxRepository.getMailboxReference(google.account.id, true).single { it.displayName == "Receipts" }
        val inbox = factory.mailboxRepository.getMailboxByAccountIdAndType(google.account.id, MailboxType.TYPE_INBOX)!!
        // The local ids are needed because the archive and move act on local messages.
        val (archivedHere, movedHere) = listOf(archived, moved).map { factory.messageRepository.getMessageByMailboxAndServerId(inbox, it)!!.id }

        runBlocking {
            // The item is built with an empty string for its third argument and the Parent item
            // type.
            ArchiveMessageInteractor(factory).archiveMessagesByAccount(
                listOf(ConversationItemId.create(archivedHere, google.account.id, "", ConversationItemType.Parent)), MessageActionOption())
        }
        val notifier = BatchAppChangeNotifier(factory.messageRepository, factory.mailboxRepository, factory.appChangeNotifier)
        // An EmailAction whose mailboxKey is the new label's folder moves the second message
        // there.
        MessageActionInteractor(factory, notifier)(movedHere, EmailAction(mailboxKey = receipts.id), MessageActionOption())
        // Both changes go up only with the inbox's next sync, which this queue entry starts.
        factory.easCommandRepository.enqueue(inbox, MailboxSyncFrom.SYNC_FROM_USER)
        assertEquals(0, runBlocking { engine.commandProcessor.process(google.account.id, Bundle()) })

        // UNREAD is filtered out since the test only tracks the INBOX and folder labels; the
        // archived message keeps only CATEGORY_PERSONAL.
        assertEquals(listOf("CATEGORY_PERSONAL"), google.server.gmail.message(archived)!!.labelIds.filter { it != "UNREAD" })
        // The moved message holds the new label in place of INBOX.
        assertEquals(setOf(receipts.serverId, "CATEGORY_PERSONAL"), google.server.gmail.message(moved)!!.labelIds.filter { it != "UNREAD" }.toSet())
        // No pending moves remain for the account once both went up.
        assertTrue(factory.messageMoveRepository.getMoves(google.account.id).isNullOrEmpty())
    }

    /** The palette replaces the colors of this account alone. */
    @Test
    fun theColorPaletteKeepsAnotherAccountsColors() = GoogleReplacement().use { google ->
        val calendars = google.factory.calendarRepository
        // The second account is built with the same protocol type but a different email, so the
        // color rows differ only by account.
        val other = google.factory.accountRepository.createEmptyAccount().apply { emailAddress = "other@example.org"; protocolType = google.account.protocolType }
        // Gives the other account one event color with key 1 before the job runs.
        calendars.insertOrUpdateEventColors(other, listOf(calendars.createEmptyEventColor().apply { colorType = ColorType.Event.type; colorKey = 1 }))

        // The job fetches the palette and rewrites the stored colors for the given account only.
        runBlocking { GmailJobEventColors(google.app, CommandNotifier.NoNotifier, google.factory).run(google.account) }

        // Eleven event colors must be stored for the signed-in account.
        assertEquals(11, calendars.getEventColors(google.account).size)
        // The other account must still hold exactly its one color, with key 1.
        assertEquals(setOf(1), calendars.getEventColors(other).keys)
    }

    /** Neither the primary inbox nor All Mail is a label: a move out of the first takes INBOX off, one out of All Mail nothing. */
    @Test
    fun aMoveOutOfThePrimaryInboxOrAllMailGoesUp() = GoogleReplacement().use { google ->
        val factory = google.factory
        assertTrue(factory.getOrCreateEngine(google.account).createFolder(google.account.id, "Receipts"))
        val receipts = factory.mailboxRepository.getMailboxReference(google.account.id, true).single { it.displayName == "Receipts" }
        val notifier = BatchAppChangeNotifier(factory.messageRepository, factory.mailboxRepository, factory.appChangeNotifier)
        // Each triple names a folder type, its server id and the labels that must survive the
        // move; the primary category folder keeps none, All Mail keeps INBOX.
        for ((type, serverId, kept) in listOf(Triple(MailboxType.TYPE_GMAIL_INBOX_CATEGORY_PRIMARY, "CATEGORY_PRIMARY", emptySet()),
            Triple(MailboxType.TYPE_GMAIL_ALL_MAIL, "____ALL_MAIL____", setOf("INBOX")))) {
            // mail(type) uses the folder type's number as n, so each pass delivers a message with
            // its own subject and Message-ID.
            val id = google.server.gmail.deliver(mail(type))
            val folder = factory.mailboxRepository.newSystemMailbox(google.account.id, type).apply { this.serverId = serverId; factory.mailboxRepository.save(this) }
            // The first sync brings the delivered message into the folder so it has a local id.
            runBlocking { google.handler().createMailboxSyncHandler(folder, null).performSync() }
            val here = factory.messageRepository.getMessageByMailboxAndServerId(folder, id)!!.id
            MessageActionInteractor(factory, notifier)(here, EmailAction(mailboxKey = receipts.id), MessageActionOption())
            // The second sync of the same folder uploads the move as label changes.
            runBlocking { google.handler().createMailboxSyncHandler(folder, null).performSync() }

            // The expected set is the kept labels plus the new label and CATEGORY_PERSONAL, with
            // UNREAD left out of the comparison.
            assertEquals(kept + setOf(receipts.serverId, "CATEGORY_PERSONAL"), google.server.gmail.message(id)!!.labelIds.filter { it != "UNREAD" }.toSet())
        }
        // After both passes, no pending moves remain for the account.
        assertTrue(factory.messageMoveRepository.getMoves(google.account.id).isNullOrEmpty())
    }
}
