/*
 * Runs JobFolderHierarchyDelegate.parseElement over three FolderSync responses built in memory and
 * checks what it writes. The repositories and the domain factory are java.lang.reflect.Proxy
 * objects whose handlers keep mailbox rows in a list and record the last account sync key.
 * Entities are proxies that keep their properties in a map. Call order matters: each sync reads
 * the rows left by the previous one, and the interrupt flag is set only before the last sync.
 */
package com.brivirix.hd3.api.base

import com.brivirix.hd3.api.base.job.delegate.JobFolderHierarchyDelegate
import com.brivirix.hd3.api.base.protocol.command.CommandInterruptStatus
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.ChangesElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.CountElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.DeleteElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.FolderSyncElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.StatusElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.UpdateElement
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.model.FolderAttribute
import com.brivirix.hd3.domain.repository.AccountRepository
import com.brivirix.hd3.domain.repository.MailboxRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class FolderHierarchyDelegateTest {

    /** A repository of mailbox rows kept in a list, answering the calls the delegate makes. */
    private val rows = mutableListOf<MailboxEntity>()
    /**
     * Last key passed to AccountRepository.updateSyncKey; it stays null until the delegate saves
     * one, so after an interrupted sync it still shows the previous run's key.
     */
    private var accountSyncKey: String? = null
    /**
     * One entry per callback from the delegate, each holding the mailboxes that sync created, so
     * the outer size counts callbacks and the inner size counts new folders.
     */
    private val created = mutableListOf<List<MailboxEntity>>()
    /**
     * Read by the CommandInterruptStatus given to the delegate; the test sets it just before the
     * third sync.
     */
    private var interrupted = false

    /**
     * Answers calls by method name, and any repository call not listed throws
     * UnsupportedOperationException, so an unexpected call by the delegate fails the test.
     * createFolder gives ids from the list size, so the first folder gets 1 and the second 2, and
     * findMailbox matches on the account key and server id in the order the delegate passes them.
     */
    private val mailboxRepository = proxy(MailboxRepository::class.java) { name, args ->
        when (name) {
            "createEmptyMailbox" -> bean(MailboxEntity::class.java)
            "createFolder" -> (args[0] as MailboxEntity).also { it.id = rows.size + 1L; rows += it }.let { null }
            "findMailbox" -> rows.firstOrNull { it.accountKey == args[0] && it.serverId == args[1] }
            "deleteMailbox" -> rows.remove(args[1] as MailboxEntity).let { null }
            "update", "fixUpParentKeyWithAccount" -> null
            else -> throw UnsupportedOperationException(name)
        }
    }
    /**
     * Keeps the key argument of updateSyncKey and returns null for it; every other account call
     * fails the test.
     */
    private val accountRepository = proxy(AccountRepository::class.java) { name, args ->
        if (name == "updateSyncKey") accountSyncKey = args[1] as String else throw UnsupportedOperationException(name)
        null
    }
    /**
     * Hands the delegate the two repositories; any other getter throws, so the delegate may use
     * nothing else from the factory.
     */
    private val factory = proxy(DomainFactory::class.java) { name, _ ->
        when (name) {
            "getMailboxRepository" -> mailboxRepository
            "getAccountRepository" -> accountRepository
            else -> throw UnsupportedOperationException(name)
        }
    }
    /**
     * Id 3 becomes the account key the delegate writes onto the rows and looks them up by; the
     * sync key starts at "0".
     */
    private val account = bean(AccountEntity::class.java).apply { id = 3; syncKey = "0" }

    /**
     * The lambda collects each batch of created mailboxes, and the anonymous
     * CommandInterruptStatus reports the test's flag.
     */
    private val delegate = JobFolderHierarchyDelegate(
        account, "mail.example.com", factory,
        { _, mailboxes -> created += mailboxes },
        object : CommandInterruptStatus {
            override fun isInterrupted() = interrupted
        }
    )

    /**
     * Builds a successful FolderSync response whose Count is the number of changes: two adds give
     * 2, and one delete plus one update also give 2.
     */
    private fun folderSync(syncKey: String, adds: List<AddElement> = emptyList(), deletes: List<DeleteElement> = emptyList(), updates: List<UpdateElement> = emptyList()) =
        FolderSyncElement.createInstance(StatusElement.SUCCESS, syncKey, ChangesElement(CountElement(adds.size + deletes.size + updates.size), adds, deletes, updates))

    /**
     * Each added folder has parent "0", the EAS type the delegate maps the local type to, the
     * given folder attribute and the color 0x336699 that the assertions read back.
     */
    private fun add(serverId: String, name: String, mailboxType: Int, attribute: FolderAttribute) = AddElement(
        serverId, "0", name, delegate.getMailboxTypeToEASType(mailboxType).toString(),
        null, null, null, null, attribute, 0x336699, null
    )

    @Test
    fun folderSyncWritesFoldersThroughTheRepositories() {
        // The first sync creates the folders, as the Gmail and DAV folder jobs describe them.
        val status = delegate.parseElement(folderSync("1", adds = listOf(
            add("INBOX", "Inbox", MailboxType.TYPE_INBOX, FolderAttribute.GmailAttr),
            add("cal-1", "Work", MailboxType.TYPE_USER_CALENDAR, FolderAttribute.WebDavAttr),
        )))

        // Status 1 and two rows in the order of the adds; the inbox with the Gmail attribute is
        // visible and has bit 512 of flags2 set, while the WebDAV calendar is hidden and keeps the
        // color from its add.
        assertEquals(1, status)
        assertEquals(listOf("INBOX", "cal-1"), rows.map { it.serverId })
        assertEquals(listOf(MailboxType.TYPE_INBOX, MailboxType.TYPE_USER_CALENDAR), rows.map { it.type })
        assertEquals(listOf(true, false), rows.map { it.flagVisible })
        assertEquals(512, rows[0].flags2 and 512)
        assertEquals(0x336699, rows[1].color)
        // The response's key reaches the account repository, and one callback delivered both new
        // folders.
        assertEquals("1", accountSyncKey)
        assertEquals(2, created.single().size)

        // The next one renames the calendar and deletes the inbox.
        delegate.parseElement(folderSync("2",
            deletes = listOf(DeleteElement("INBOX")),
            updates = listOf(UpdateElement("cal-1", "0", null, "Team", delegate.getMailboxTypeToEASType(MailboxType.TYPE_USER_CALENDAR).toString(), null, null, null, null, FolderAttribute.WebDavAttr, null)),
        ))

        // Only the renamed calendar is left, because the delete took the inbox row out through
        // deleteMailbox; the callback still ran, with an empty list.
        assertEquals(listOf("Team"), rows.map { it.displayName })
        // The delegate also sets the key on the account entity it was given, which the bean proxy
        // stores.
        assertEquals("2", account.syncKey)
        assertEquals(0, created.last().size)

        // An interrupted sync stops and keeps the sync key, so the next one starts over.
        interrupted = true
        // With the flag set, the delegate returns STATUS_INTERRUPTED, creates no row for "x" and
        // leaves the last saved key at "2".
        val stopped = delegate.parseElement(folderSync("3", adds = listOf(add("x", "X", MailboxType.TYPE_MAIL, FolderAttribute.DefaultAttr))))
        assertEquals(JobFolderHierarchyDelegate.STATUS_INTERRUPTED, stopped)
        assertNull(rows.firstOrNull { it.serverId == "x" })
        assertEquals("2", accountSyncKey)
    }

    /**
     * The handler of every proxy answers toString, hashCode and equals itself, with equals by
     * identity, so rows.remove and lookups treat each row as a distinct object. Every other method
     * name goes to the given answer with its arguments, or with an empty array for a call that
     * takes none.
     */
    private companion object {
        @Suppress("UNCHECKED_CAST")
        fun <T> proxy(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T =
            Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, method, args ->
                when (method.name) {
                    "toString" -> type.simpleName
                    "hashCode" -> System.identityHashCode(self)
                    "equals" -> self === args?.get(0)
                    else -> answer(method.name, args ?: emptyArray())
                }
            } as T

        /** An entity whose properties live in a map. */
        fun <T> bean(type: Class<T>): T {
            // Backing map keyed by the property name with its get, set or is prefix removed, so
            // setSyncKey and getSyncKey share one entry.
            val values = mutableMapOf<String, Any?>()
            return proxy(type) { name, args ->
                val property = name.removePrefix("get").removePrefix("set").removePrefix("is")
                when {
                    // A setter stores its value, and the final let turns the result into null
                    // because setters return nothing.
                    name.startsWith("set") -> values.put(property, args[0])
                    else -> values[property] ?: type.getMethod(name).returnType.let {
                        when (it) {
                            java.lang.Long.TYPE -> 0L
                            Integer.TYPE -> 0
                            java.lang.Boolean.TYPE -> false
                            else -> null
                        }
                    }
                }.let { if (name.startsWith("set")) null else it }
            }
        }
    }
}
