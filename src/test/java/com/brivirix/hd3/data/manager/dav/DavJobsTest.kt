/*
 * Drives the app's CalDAV and CardDAV client and its contact sync jobs against the DAV server
 * reached through TestUser. JUnit makes a new instance per test, so `run` is new for each test and
 * prefixes its collections, event UIDs and contact UIDs. collections() creates a calendar and an
 * address book and records their URLs in `created`, which tearDown deletes. Tests discover folders
 * with syncFolderHierarchy, then either talk to the server through a syncer or register the
 * address book locally with bookFolder() and let the engine's sync handler move contacts between
 * the server and the repositories.
 */
package com.brivirix.hd3.data.manager.dav

import com.brivirix.hd3.api.base.job.delegate.JobFolderHierarchyDelegate
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.ChangesElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.CountElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.FolderSyncElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.StatusElement
import com.brivirix.hd3.api.imap.extension.toDavCredential
import com.brivirix.hd3.api.imap.job.JobCardDavContactDelete
import com.brivirix.hd3.api.imap.job.JobCardDavContactUpdate
import com.brivirix.hd3.domain.entity.CommonSyncEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.engine.IEngineFactoryImpl
import com.brivirix.hd3.domain.entity.ContactEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.entity.toContentValue
import com.brivirix.hd3.domain.model.FolderAttribute
import com.brivirix.hd3.domain.model.LocalContact
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.data.model.ContactProxy
import com.brivirix.hd3.domain.manager.VCardVersion
import com.brivirix.hd3.domain.model.contact.ContactExtraData
import com.brivirix.hd3.domain.model.contact.ContactField
import com.brivirix.hd3.domain.model.contact.DataContactField
import com.brivirix.hd3.domain.entity.AccountEntity
import com.rework.foundation.model.calcarddav.DAVServiceType
import com.rework.foundation.model.calcarddav.DavFolder
import com.rework.foundation.model.calcarddav.DavFolderSyncState
import com.rework.foundation.model.calcarddav.DavLocalItem
import com.rework.foundation.model.calcarddav.DavResourceBody
import com.rework.foundation.model.calcarddav.DavResourceMimeType
import com.rework.foundation.model.calcarddav.DavService
import com.rework.foundation.model.calcarddav.DavSyncStatus
import com.rework.foundation.service.calcarddav.manager.DavResourceManager
import com.rework.replacement.TestUser
import com.rework.replacement.TestUser.RADICALE
import com.rework.replacement.TestUser.RADICALE_HOME
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

/** The CalDAV/CardDAV client against the radicale that stubs/servers/start runs, in collections of this run. */
@RunWith(RobolectricTestRunner::class)
class DavJobsTest {
    /**
     * The Robolectric application must be a DesktopApplication; otherwise the cast throws before
     * any test body runs.
     */
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    private val factory = app.domainFactory
    /**
     * "t" plus the first eight characters of a random UUID. Because it is new per test, lookups
     * with `single` by URL, name or UID only ever see this test's collections and items.
     */
    private val run = "t" + UUID.randomUUID().toString().take(8)

    /**
     * Collection URLs that tearDown deletes; only collections() adds to it.
     */
    private val created = mutableListOf<String>()

    /** An IMAP account of the test user whose CalDAV and CardDAV services are radicale. */
    private fun davAccount(): AccountEntity {
        // Blocks until the application's startJob is finished, so the factory's repositories are
        // ready before the account is read.
        runBlocking { app.startJob.join() }
        return TestUser.davAccount(factory)
    }

    /**
     * The !! fails the test if the account gives no DAV credential.
     */
    private fun manager(account: AccountEntity): DavResourceManager = factory.createDavResourceManager(account.toDavCredential(factory)!!)

    private fun client() = TestUser.davClient()

    /** A calendar and an address book of this run in the user's home. */
    private fun collections(manager: DavResourceManager): Pair<String, String> = runBlocking {
        val home = RADICALE_HOME
        // The color string "#FF0000FF" is read back through discovery as the ARGB int 0xFFFF0000.
        assertTrue(manager.createCalendar(home, "$run-cal", "Calendar $run", "#FF0000FF", "Europe/Berlin"))
        // Ends in a slash, like the calendar URL, because discovery results are matched against
        // these exact strings as serverId.
        val book = "$home$run-book/"
        // The address book is made with a raw MKCOL whose resourcetype is both collection and
        // addressbook. Its response is not checked, so a failure only shows later, when `single`
        // finds no folder.
        client().send("MKCOL", book, davXml("d:mkcol", "<d:set><d:prop><d:resourcetype><d:collection/><cr:addressbook/></d:resourcetype>" +
            "<d:displayname>Contacts $run</d:displayname></d:prop></d:set>"))
        // Both URLs are recorded only after both requests have been sent.
        created += "$home$run-cal/"
        created += book
        "$home$run-cal/" to book
    }

    /** The address book at [book] as [account]'s contacts folder, as a folder sync finds it. */
    private fun bookFolder(account: AccountEntity, book: String): MailboxEntity {
        // The callback does nothing and the last argument is null; only the delegate's parsing and
        // type mapping are used.
        val delegate = JobFolderHierarchyDelegate(account, "127.0.0.1", factory, { _, _ -> }, null)
        // Feeds a made-up successful FolderSync reply that adds one folder. The folder's serverId
        // is the book URL, its parent is "0", its type is the contacts mailbox type mapped to its
        // EAS number, and it carries the WebDAV attribute, so the mailbox row is stored as a
        // folder sync would store it.
        delegate.parseElement(FolderSyncElement.createInstance(StatusElement.SUCCESS, "1", ChangesElement(CountElement(1), listOf(
            AddElement(book, "0", "Contacts $run", delegate.getMailboxTypeToEASType(MailboxType.TYPE_CONTACTS).toString(), null, null, null, null,
                FolderAttribute.WebDavAttr, null, null)), emptyList(), emptyList())))
        // The !! fails the test if parsing stored no mailbox under the book URL.
        return factory.mailboxRepository.findMailbox(account.id, book)!!
    }

    @After
    fun tearDown() = runBlocking {
        // A 404 is accepted, so a collection that is already gone does not fail the teardown.
        created.forEach { client().send("DELETE", it, accept = setOf(404)) }
    }

    @Test
    fun anAccountsCalendarsAndAddressBookAreDiscovered() = runBlocking {
        val account = davAccount()
        val manager = manager(account)
        val (calendar, book) = collections(manager)

        // Discovery through the CalDAV service must list exactly one folder under this run's
        // calendar URL, carrying the name, color, zone and permissions given at creation.
        val calendars = manager.syncFolderHierarchy(account.connectedDavInfo!!.calDav!!)
        val mine = calendars.single { it.serverId == calendar }
        assertEquals("Calendar $run", mine.name)
        assertEquals(0xFFFF0000.toInt(), mine.color)
        assertEquals("Europe/Berlin", mine.timezone)
        assertEquals(true, mine.supportsVEVENT)
        assertTrue(mine.type.isCalendar)
        assertTrue(mine.permission!!.isEditable)
        // The address book must not appear among the calendars, and the reverse is checked for
        // address books below.
        assertTrue(calendars.none { it.serverId == book })

        val books = manager.syncFolderHierarchy(account.connectedDavInfo!!.cardDav!!)
        assertEquals("Contacts $run", books.single { it.serverId == book }.name)
        assertTrue(books.none { it.serverId == calendar })
    }

    @Test
    fun theFolderSyncOfAnImapAccountTakesInItsCalendarsAndAddressBooks() = runBlocking {
        val account = davAccount().apply {
            hostAuthRecv!!.setConnection("imap", "127.0.0.1", 143, 2 or 8)
            factory.accountRepository.save(this)
        }
        val (calendar, book) = collections(manager(account))
        val engine = factory.engine as IEngineFactoryImpl
        // One folder sync must return 0 and store both the IMAP folders and the DAV collections.
        assertEquals(0, engine.createCommandHandler(account).folderSync())

        // All mailboxes of the account, matched by serverId: the calendar and the address book
        // under their URLs, and INBOX from IMAP.
        val folders = factory.mailboxRepository.getMailboxReference(account.id, false)
        val cal = folders.single { it.serverId == calendar }
        // The calendar and the address book must come out as different kinds, 2 and 3.
        assertEquals(2, MailboxEntity.getKindMailbox(cal.type))
        assertEquals("Calendar $run", cal.displayName)
        assertEquals(0xFFFF0000.toInt(), cal.color)
        assertEquals(3, MailboxEntity.getKindMailbox(folders.single { it.serverId == book }.type))
        assertTrue(folders.any { it.serverId == "INBOX" })
    }

    @Test
    fun aSyncListsEverythingFirstThenOnlyChangesAndAStaleEtagIsRefused() = runBlocking {
        val manager = manager(davAccount())
        val (calendar, _) = collections(manager)
        val folder = manager.syncFolderHierarchy(DavService(DAVServiceType.CalDAV, RADICALE)).single { it.serverId == calendar }
        val syncer = manager.createCalDavSyncer(folder, 0)
        // Each add returns the new resource's server id and ETag, and both adds must succeed.
        val first = syncer.upsyncItem(DavLocalItem.createAdd(DavResourceBody(event("one", "one"), DavResourceMimeType.ICalendar)))
        val second = syncer.upsyncItem(DavLocalItem.createAdd(DavResourceBody(event("two", "two"), DavResourceMimeType.ICalendar)))
        assertTrue(first.result && second.result)

        // A syncer whose folder has no stored state lists every item, so the status is
        // SyncFullItems with both ids.
        val full = syncer.syncItems()
        assertEquals(DavSyncStatus.SyncFullItems, full.status)
        assertEquals(setOf(first.serverId, second.serverId), full.items.map { it.serverId }.toSet())
        // fetchItems downloads the bodies of listed items, and the first one must hold its SUMMARY
        // line.
        assertTrue(syncer.fetchItems(full.items)!!.single { it.serverId == first.serverId }.data.contains("SUMMARY:one"))

        // A new syncer built from the folder copied with full.syncState resumes from that state;
        // with nothing changed, its sync reports NoSync.
        val synced = manager.createCalDavSyncer(folder.copy(state = full.syncState), 0)
        assertEquals(DavSyncStatus.NoSync, synced.syncItems().status)
        // This update is guarded by first's ETag. It succeeds and returns the new ETag in
        // changed.eTag.
        val changed = synced.upsyncItem(DavLocalItem.createUpdate(first.serverId!!, first.eTag, null, DavResourceBody(event("one again", "one"), DavResourceMimeType.ICalendar)))
        assertTrue(changed.result)
        // The same old ETag again: the server now holds changed.eTag, so this update must be
        // refused with result false.
        assertFalse(synced.upsyncItem(DavLocalItem.createUpdate(first.serverId!!, first.eTag, null, DavResourceBody(event("stale", "one"), DavResourceMimeType.ICalendar))).result)
        // The delete is guarded by second's own ETag, which is still current, so it succeeds.
        assertTrue(synced.upsyncItem(DavLocalItem.createDelete(second.serverId!!, second.eTag, null)).result)

        // From the same stored state, the sync now lists only changes: SyncPartialItems, with
        // first as changed (isDeleted false) and second as deleted. The changed item must carry
        // the ETag the update returned.
        val partial = synced.syncItems()
        assertEquals(DavSyncStatus.SyncPartialItems, partial.status)
        assertEquals(mapOf(first.serverId to false, second.serverId to true), partial.items.associate { it.serverId to it.isDeleted })
        assertEquals(changed.eTag, partial.items.single { !it.isDeleted }.eTag)
    }

    @Test
    fun aContactGoesUpAndComesDownAsAVCard() = runBlocking {
        val manager = manager(davAccount())
        val (_, book) = collections(manager)
        val folder = manager.syncFolderHierarchy(DavService(DAVServiceType.CardDAV, RADICALE)).single { it.serverId == book }
        val vCards = factory.vCardParserManager
        // The values test escaping and labels. The semicolon in the company and the newline and
        // comma in the note must survive vCard 3.0 writing and reading, and the phone and email
        // labels must come back equal.
        val contact = ContactProxy().apply {
            displayName = "Ada Lovelace"
            name = ContactField.StructureName(firstName = "Ada", lastName = "Lovelace")
            organization = ContactField.Organization(company = "Analytical; Engines")
            phones = listOf(ContactField.PhoneNumber(label = DataContactField.PhoneType.Mobile, phoneNumber = "+44 20 1234"))
            emails = listOf(ContactField.EmailAddress(label = DataContactField.EmailType.Email2, emailAddress = "ada@example.test"))
            body = "first line\nsecond, line"
            extraData = ContactExtraData("$run-ada", null)
        }
        val syncer = manager.createCardDavSyncer(folder)
        // writeVCard must not return null; its text is sent as a vCard 3.0 body.
        val added = syncer.upsyncItem(DavLocalItem.createAdd(DavResourceBody(vCards.writeVCard(contact, VCardVersion.VCard30)!!, DavResourceMimeType.VCard30)))
        assertTrue(added.result)

        // The new address book holds only this contact, so syncItems lists a single item, and its
        // id must equal the one the add returned.
        val listed = syncer.syncItems().items.single()
        // readVCard returns a list of contacts, and the downloaded body must parse to exactly one.
        val down = vCards.readVCard(syncer.fetchItems(listOf(listed))!!.single().data)!!.single()
        assertEquals(added.serverId, listed.serverId)
        assertEquals("Ada Lovelace", down.displayName)
        assertEquals(contact.name, down.name)
        assertEquals("Analytical; Engines", down.organization.company)
        assertEquals(contact.phones, down.phones)
        assertEquals(contact.emails, down.emails)
        assertEquals(contact.body, down.body)
        assertEquals("$run-ada", down.extraData!!.uid)
    }

    @Test
    fun aContactMadeHereIsStoredSentUpAndTheServersOneStoredAgain() = runBlocking {
        val account = davAccount()
        val manager = manager(account)
        val (_, book) = collections(manager)
        val folder = manager.syncFolderHierarchy(DavService(DAVServiceType.CardDAV, RADICALE)).single { it.serverId == book }
        // The address book must also exist as a local mailbox, so the contacts repository can file
        // contacts under its id.
        val mailbox = bookFolder(account, book)
        val contacts = factory.contactsRepository
        val provider = factory.contactsProvider

        // made here: stored dirty, written as a vCard and sent up, then it takes the server's name and ETag
        val ada = (contacts.createEmptyContact() as ContactProxy).apply {
            mailboxKey = mailbox.id
            accountKey = account.id
            displayName = "Ada Lovelace"
            name = ContactField.StructureName(firstName = "Ada", lastName = "Lovelace")
            emails = listOf(ContactField.EmailAddress(label = DataContactField.EmailType.Email2, emailAddress = "ada@example.test"))
            extraData = ContactExtraData("$run-ada", null)
        }
        // The inserted row must be the mailbox's only pending add, under the id that insert
        // returned.
        val id = provider.insert(ada.toContentValue(), false)
        val outgoing = contacts.getAddItems(mailbox).single() as ContactEntity
        assertEquals(id, outgoing.rawId)
        val syncer = manager.createCardDavSyncer(folder)
        // The stored entity is written, not the proxy, so what goes up is what the store holds.
        val up = syncer.upsyncItem(DavLocalItem.createAdd(DavResourceBody(factory.vCardParserManager.writeVCard(outgoing, VCardVersion.VCard30)!!, DavResourceMimeType.VCard30)))
        contacts.createItemOperations(account).apply {
            // Records the upload's server id and ETag on the local row with this client id;
            // safeExecute then applies the queued operation.
            updateItemWithClientId(id.toString(), mailbox.id, 0, up.serverId, null, 0, 0, ResponseResultItem(id.toString(), ServerId(up.serverId), etag = up.eTag))
            safeExecute()
        }
        // Afterwards the row carries the server id and ETag and is no longer a pending add.
        assertEquals(listOf(LocalContact(id, up.serverId, up.eTag)), contacts.findLocalContacts(mailbox.id))
        assertTrue(contacts.getAddItems(mailbox).isEmpty())

        // the server's copy comes down into another folder's store as the sync writes it
        val server = factory.vCardParserManager.readVCard(syncer.fetchItems(syncer.syncItems().items)!!.single().data)!!.single()
        // The mailbox's local contacts are wiped first, so the server's copy is stored as a new
        // row and not matched with Ada's.
        contacts.wipeData(mailbox)
        contacts.createItemOperations(account).apply {
            // Stores the parsed server contact under its server id in the book folder. The cast
            // requires readVCard's result to be a CommonSyncEntity.
            newItem(up.serverId!!, null, book, server as CommonSyncEntity)
            safeExecute()
        }
        // Found by server id, then read back in full through the provider.
        val stored = provider.queryContact(contacts.findContact(mailbox, up.serverId!!)!!.id)!!
        assertEquals("Ada Lovelace", stored.displayName)
        assertEquals(ada.name, stored.name)
        assertEquals(ada.emails, stored.emails)
        assertEquals("$run-ada", stored.extraData!!.uid)
        // A contact stored from the server must not be marked for upload.
        assertTrue(contacts.getUpdateItems(mailbox).isEmpty())
    }

    @Test
    fun anImapAccountsAddressBookSyncsThroughTheEngine() = runBlocking {
        val account = davAccount()
        val manager = manager(account)
        val (_, book) = collections(manager)
        val mailbox = bookFolder(account, book)
        val contacts = factory.contactsRepository
        val syncer = manager.createCardDavSyncer(manager.syncFolderHierarchy(DavService(DAVServiceType.CardDAV, RADICALE)).single { it.serverId == book })
        // one contact is on the server only, one is made here
        val grace = ContactProxy().apply { displayName = "Grace Hopper"; name = ContactField.StructureName(firstName = "Grace", lastName = "Hopper") }
        // Grace goes straight to the server and is never stored locally. Her UID is set inside the
        // apply, before the vCard is written.
        val onServer = syncer.upsyncItem(DavLocalItem.createAdd(DavResourceBody(factory.vCardParserManager.writeVCard(grace.apply {
            extraData = ContactExtraData("$run-grace", null) }, VCardVersion.VCard30)!!, DavResourceMimeType.VCard30))).serverId!!
        // Ada is stored only locally, with no server id and no UID.
        val ada = ContactProxy().apply {
            mailboxKey = mailbox.id
            accountKey = account.id
            displayName = "Ada Lovelace"
            emails = listOf(ContactField.EmailAddress(label = DataContactField.EmailType.Email2, emailAddress = "ada@example.test"))
        }
        val adaId = factory.contactsProvider.insert(ada.toContentValue(), false)

        val engine = factory.engine as IEngineFactoryImpl
        // One sync pass for the mailbox must return 0 and work in both directions.
        assertEquals(0, engine.createCommandHandler(account).createMailboxSyncHandler(mailbox, null).performSync())

        // Local contacts keyed by row id. Ada's row must now have a server id, and the only other
        // row must be Grace, downloaded under her server id.
        val local = contacts.findLocalContacts(mailbox.id).associateBy { it.id }
        val adaServerId = local.getValue(adaId).syncId!!
        val grace2 = local.values.single { it.id != adaId }
        assertEquals(onServer, grace2.syncId)
        assertEquals("Grace Hopper", factory.contactsProvider.queryContact(grace2.id)!!.displayName)
        val serverItems = syncer.syncItems().items
        // The server must hold exactly these two ids. Ada's stored ETag must equal the server's,
        // and her uploaded vCard must keep her email.
        assertEquals(setOf(onServer, adaServerId), serverItems.map { it.serverId }.toSet())
        assertEquals(serverItems.single { it.serverId == adaServerId }.eTag, local.getValue(adaId).etag)
        assertTrue(factory.vCardParserManager.readVCard(syncer.fetchItems(serverItems)!!.single { it.serverId == adaServerId }.data)!!
            .single().emails.single().emailAddress == "ada@example.test")
    }

    @Test
    fun aContactSyncedFromTheServerIsFoundByItsFamilyName() = runBlocking {
        val account = davAccount()
        val manager = manager(account)
        val (_, book) = collections(manager)
        // The family name contains run, so the search below can match only this test's contact.
        val family = "Hopper$run"
        val grace = ContactProxy().apply {
            displayName = "Grace $family"
            name = ContactField.StructureName(firstName = "Grace", lastName = family)
            emails = listOf(ContactField.EmailAddress(label = DataContactField.EmailType.Email1, emailAddress = "$run@example.test"))
            extraData = ContactExtraData("$run-grace", null)
        }
        val syncer = manager.createCardDavSyncer(manager.syncFolderHierarchy(DavService(DAVServiceType.CardDAV, RADICALE)).single { it.serverId == book })
        assertTrue(syncer.upsyncItem(DavLocalItem.createAdd(DavResourceBody(factory.vCardParserManager.writeVCard(grace, VCardVersion.VCard30)!!,
            DavResourceMimeType.VCard30))).result)
        val engine = factory.engine as IEngineFactoryImpl
        // The sync stores the server's contact locally, in the mailbox that bookFolder makes.
        assertEquals(0, engine.createCommandHandler(account).createMailboxSyncHandler(bookFolder(account, book), null).performSync())

        factory.preferenceRepository.searchContactStorage = 0x2 // the contacts stored here
        // The search term is the lowercase family name while the stored name is mixed case. The
        // result must be exactly one name and email pair.
        val found = factory.createSearchContactsManager().searchContact(family.lowercase(), account.id, false)
        assertEquals(listOf("Grace $family" to "$run@example.test"), found!!.map { it.name to it.email })
    }

    @Test
    fun aContactChangedOnTheServerSinceItsSyncIsNeitherOverwrittenNorReportedDeletedThere() = runBlocking {
        val account = davAccount()
        val manager = manager(account)
        val (_, book) = collections(manager)
        val syncer = manager.createCardDavSyncer(manager.syncFolderHierarchy(DavService(DAVServiceType.CardDAV, RADICALE)).single { it.serverId == book })
        val grace = ContactProxy().apply { displayName = "Grace Hopper"; extraData = ContactExtraData("$run-grace", null) }
        // A local function that reads grace each time it is called, so each body follows later
        // changes to grace.
        fun vCard() = DavResourceBody(factory.vCardParserManager.writeVCard(grace, VCardVersion.VCard30)!!, DavResourceMimeType.VCard30)
        val up = syncer.upsyncItem(DavLocalItem.createAdd(vCard()))
        val mailbox = bookFolder(account, book)
        // After this sync, the local store holds up.eTag for the contact.
        assertEquals(0, (factory.engine as IEngineFactoryImpl).createCommandHandler(account).createMailboxSyncHandler(mailbox, null).performSync())
        grace.displayName = "Grace B. Hopper"
        // The server now holds a newer ETag than the one the sync stored.
        assertTrue(syncer.upsyncItem(DavLocalItem.createUpdate(up.serverId!!, up.eTag, null, vCard())).result) // the stored ETag is stale now

        // The update job carries the renamed Grace and uses the same mailbox and syncer, as a
        // local change would.
        val update = JobCardDavContactUpdate(app, CommandNotifier.NoNotifier, factory, ChangeElement.createInstance(ServerId(up.serverId),
            ApplicationDataElement.createInstance(ApplicationDataElement.ContactsProperties.createInstance(grace, null, null, null), null, "1")), mailbox, syncer)
        // The job must return 2 and leave resultItem null, because the server's copy changed after
        // the stored ETag.
        assertEquals(2, update.run(account))
        assertNull(update.resultItem)
        // The delete job on the same server id also returns 2 under the stale ETag.
        assertEquals(2, JobCardDavContactDelete(app, CommandNotifier.NoNotifier, factory, DeleteElement.createInstance(ServerId(up.serverId)), mailbox, syncer).run(account))
    }

    /**
     * Builds a minimal iCalendar body with CRLF line ends; the trailing empty string adds a final
     * CRLF. The UID is prefixed with run and set apart from the summary, so an update can keep a
     * resource's UID and change only its SUMMARY.
     */
    private fun event(summary: String, uid: String) = listOf(
        "BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//test//EN", "BEGIN:VEVENT", "UID:$run-$uid",
        "DTSTAMP:20250101T000000Z", "DTSTART:20250102T100000Z", "DTEND:20250102T110000Z", "SUMMARY:$summary",
        "END:VEVENT", "END:VCALENDAR", ""
    ).joinToString("\r\n")
}
