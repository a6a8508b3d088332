/*
 * Drives the notes and tasks repositories the way sync does: the first test runs without a server,
 * the second against the IMAP test server. Folders come from a FolderSync response fed to
 * JobFolderHierarchyDelegate, which creates local mailboxes that are looked up afterwards by
 * server id. Items enter through item operations that take effect on safeExecute, or are written
 * straight to the database with syncDirty set, as local edits would be. The second test then runs
 * the engine's mailbox sync and checks that the note from the server and the note made locally
 * both end up stored on each side.
 */
package com.brivirix.hd3.data.repository

import com.brivirix.hd3.api.base.job.delegate.JobFolderHierarchyDelegate
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.ChangesElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.CountElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.FolderSyncElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.StatusElement
import com.brivirix.hd3.data.DomainFactoryImpl
import com.brivirix.hd3.data.model.SyncItemProxy
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.model.FolderAttribute
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.model.LocalNote
import com.brivirix.hd3.domain.model.NoteFolderId
import com.brivirix.hd3.domain.utils.mime.mail.Folder
import com.brivirix.hd3.engine.IEngineFactoryImpl
import com.rework.replacement.TestUser
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

@RunWith(RobolectricTestRunner::class)
class NotesAndTasksJobsTest {
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    private val factory = app.domainFactory

    @Test
    fun aNoteAndATaskAreStoredAndReadBack() {
        // Repositories are used only once the application's start job has completed.
        runBlocking { app.startJob.join() }
        val account = factory.accountRepository.createEmptyAccount().apply {
            emailAddress = "notes@example.test"
            // An IMAP host auth on the loopback address, port 143; the account is saved once its
            // fields are set.
            hostAuthRecv = factory.hostAuthRepository.createEmptyHostAuth().apply { setConnection("imap", "127.0.0.1", 143, 0) }
            setDefaultImapAccount()
            factory.accountRepository.save(this)
        }
        // The callback does nothing, since only the folder changes are wanted.
        val delegate = JobFolderHierarchyDelegate(account, "127.0.0.1", factory, { _, _ -> }, null)
        // A successful FolderSync that adds two folders under parent "0". Their server ids and
        // names are "Notes" and "Tasks", and their EAS folder type is mapped from the mailbox
        // type. The count of 2 matches the two adds.
        delegate.parseElement(FolderSyncElement.createInstance(StatusElement.SUCCESS, "1", ChangesElement(CountElement(2),
            listOf("Notes" to MailboxType.TYPE_NOTES, "Tasks" to MailboxType.TYPE_TASKS).map { (id, type) ->
                AddElement(id, "0", id, delegate.getMailboxTypeToEASType(type).toString(), null, null, null, null, FolderAttribute.DefaultAttr, null, null)
            }, emptyList(), emptyList())))
        // Mailboxes are found by the server id given in the add element.
        val notesFolder = factory.mailboxRepository.findMailbox(account.id, "Notes")!!
        val tasksFolder = factory.mailboxRepository.findMailbox(account.id, "Tasks")!!

        // a note comes down from the server, another is written here and goes up
        val notes = factory.notesRepository
        notes.createItemOperations(account).apply {
            // A note from the server, with server id n1 and change key ck1.
            newItem("n1", "ck1", "Notes", (notes.createEmptyNote() as SyncItemProxy).apply { subject = "Shopping"; body = "milk" })
            safeExecute()
        }
        // A note made here has a client id and syncDirty, but no server id yet.
        val local = (notes.createEmptyNote() as SyncItemProxy).apply {
            accountKey = account.id; mailboxKey = notesFolder.id; subject = "Draft"; clientId = "c1"; syncDirty = true
        }
        factory.notesRepository.createItemOperations(account).apply {
            newItem("tmp", null, "Notes", local)
            safeExecute()
        }
        // Notes come back in insertion order; the local note's body was never set, so it reads
        // null.
        assertEquals(listOf("Shopping" to "milk", "Draft" to null), notes.findLocalNotes(notesFolder).map { it.subject to it.body })
        // Only ids already stored are returned, so n9 is dropped.
        assertEquals(setOf("n1"), notes.isExistsServerIds(notesFolder, setOf("n1", "n9")))
        // The stored change key of n1 equals ck1, so an incoming change carrying it can be
        // filtered out as already known.
        assertTrue(notes.isFilterSameChangeKey(notesFolder.id, "n1", "ck1"))
        notes.createItemOperations(account).apply {
            // The server's answer to the upload assigns server id n2 and change key ck2 to the
            // note with client id c1.
            updateItemWithClientId("c1", notesFolder.id, 0, "n2", "ck2", 0, 0, ResponseResultItem("c1", ServerId("n2"), etag = "e2"))
            safeExecute()
        }
        assertEquals(listOf("n1", "n2"), notes.findLocalNotes(notesFolder).map { it.serverId })

        // a task comes down, then is deleted here and waits to be deleted on the server
        val tasks = factory.tasksRepository
        tasks.createItemOperations(account).apply {
            // A task from the server with id t1 and no change key.
            newItem("t1", null, "Tasks", (tasks.createEmptyTask() as SyncItemProxy).apply { body = "call back" })
            safeExecute()
        }
        val task = tasks.findLocalTasks(tasksFolder.id).single()
        assertEquals("t1", task.syncId)
        assertEquals("call back", tasks.getUpdateItem(tasksFolder, "t1")!!.body)
        (factory as DomainFactoryImpl).database.todoListQueries.save((tasks.getUpdateItem(tasksFolder, "t1") as SyncItemProxy).apply { isDeleted = true }.toRow())
        // The row is marked deleted and saved straight to the database, as a local delete not yet
        // sent; it is then listed for upload by its server id.
        assertEquals(listOf("t1"), tasks.getDeleteItems(tasksFolder).map { it.serverId })
        // Committing the server's delete drops the rows and returns the local ids it removed.
        assertEquals(listOf(task.id), tasks.commitDeleteIdServerList(tasksFolder, arrayListOf("t1")))
        assertTrue(tasks.findLocalTasks(tasksFolder.id).isEmpty())
        // Both wipes clear the account's data, leaving the folder's note list empty.
        tasks.wipeData(account)
        notes.wipeDataByAccountId(account.id)
        assertTrue(notes.findLocalNotes(notesFolder).isEmpty())
    }

    @Test
    fun anImapAccountsNotesSyncThroughTheEngine() {
        runBlocking { app.startJob.join() }
        // Eight characters of a random UUID keep the folder name unique to this run on the shared
        // server.
        val run = UUID.randomUUID().toString().take(8)
        val account = TestUser.imapAccount(factory)
        val folderName = "Notes-$run"
        val store = factory.getOrCreateStore(account)
        store.getFolder(folderName).create(Folder.FolderType.HOLDS_MESSAGES)
        try {
            val delegate = JobFolderHierarchyDelegate(account, "127.0.0.1", factory, { _, _ -> }, null)
            // The packed folder id is both the add element's server id and the key findMailbox
            // uses.
            val serverId = NoteFolderId(folderName).toPacked()
            delegate.parseElement(FolderSyncElement.createInstance(StatusElement.SUCCESS, "1", ChangesElement(CountElement(1), listOf(
                AddElement(serverId, "0", "Notes", delegate.getMailboxTypeToEASType(MailboxType.TYPE_NOTES).toString(), null, null, null, null,
                    FolderAttribute.DefaultAttr, null, null)), emptyList(), emptyList())))
            // The mailbox created from the add element. The note uploaded next exists only on the
            // server; the one after it exists only here.
            val mailbox = factory.mailboxRepository.findMailbox(account.id, serverId)!!
            // one note is on the server only, one is made here
            factory.createImapManager(account, mailbox).use { it.uploadItem(LocalNote(-1, null, null, "On the server", "<p>server text</p>", System.currentTimeMillis())) }
            val notes = factory.notesRepository
            // Saved straight to the database with syncDirty and no server id, as a note edited
            // here and not yet uploaded.
            val local = (notes.createEmptyNote() as SyncItemProxy).apply {
                accountKey = account.id; mailboxKey = mailbox.id; subject = "Made here"; body = "local text"; syncDirty = true
            }
            (factory as DomainFactoryImpl).database.notesQueries.save(local.toRow())

            val engine = factory.engine as IEngineFactoryImpl
            // One sync of the notes mailbox must report 0.
            assertEquals(0, runBlocking { engine.createCommandHandler(account).createMailboxSyncHandler(mailbox, null).performSync() })

            val stored = notes.findLocalNotes(mailbox).associateBy { it.subject }
            assertEquals(setOf("On the server", "Made here"), stored.keys)
            // Every note has a server id afterwards, so the local one was uploaded.
            assertTrue(stored.values.all { it.serverId != null })
            // The downloaded body is compared, after trimming, with the text of the uploaded HTML.
            assertEquals("server text", stored.getValue("On the server").body!!.trim())
            val folder = store.getFolder(folderName).apply { open(Folder.OpenMode.READ_ONLY) }
            // The server folder holds both notes.
            assertEquals(2, folder.messageCount)
            folder.close(false)
        } finally {
            // Runs even when an assertion fails, deleting the folder if it exists and closing the
            // store's connections.
            store.getFolder(folderName).takeIf(Folder::exists)?.delete(false)
            store.closeConnections()
        }
    }
}
