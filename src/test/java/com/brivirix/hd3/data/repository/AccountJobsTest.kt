/*
 * Tests the account and mailbox repositories and the queues around them against the app's own
 * database. Accounts are built as IMAP accounts and saved. Folders are then fed to the folder
 * hierarchy delegate as a hand-built FolderSync response, as if a server had sent it. Other tests
 * cover the removal of accounts together with their mailboxes or categories, the deduplication of
 * queued EAS fetch commands, the urgency stop flag, and the replacement of an account's policy.
 */
package com.brivirix.hd3.data.repository

import android.os.Bundle
import app.rendavan.desktop.schema.EasCommand
import com.brivirix.hd3.api.base.job.delegate.JobFolderHierarchyDelegate
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.ChangesElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.CountElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.FolderSyncElement
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.StatusElement
import com.brivirix.hd3.data.DomainFactoryImpl
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.consts.MailboxFlags
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.model.EasCommandType
import com.brivirix.hd3.domain.model.FolderAttribute
import com.brivirix.hd3.domain.model.PasswordType
import com.brivirix.hd3.domain.platform.cypher.toSecureString
import com.brivirix.hd3.engine.IEngineFactoryImpl
import com.rework.replacement.google.GoogleReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * The application's start job must finish before any repository is used, so the wait happens
     * while the test object is being built.
     */
    private val app = (RuntimeEnvironment.getApplication() as DesktopApplication).also { runBlocking { it.startJob.join() } }
    private val factory = app.domainFactory
    private val accounts = factory.accountRepository
    private val mailboxes = factory.mailboxRepository

    /**
     * Saves a default IMAP account with a local receive host and a login, and returns it with its
     * id assigned.
     */
    private fun imapAccount(address: String): AccountEntity = accounts.createEmptyAccount().apply {
        emailAddress = address
        displayName = "Test User"
        hostAuthRecv = factory.hostAuthRepository.createEmptyHostAuth().apply {
            setConnection("imap", "127.0.0.1", 143, 0)
            setLogin("test", "secret".toSecureString())
        }
        setDefaultImapAccount()
        accounts.save(this)
    }

    /** A folder sync adding folders given as server id, name, type and parent server id ("0" at the root). */
    private fun folderSync(delegate: JobFolderHierarchyDelegate, syncKey: String, vararg folders: List<Any>) =
        delegate.parseElement(FolderSyncElement.createInstance(StatusElement.SUCCESS, syncKey, ChangesElement(
            CountElement(folders.size),
            folders.map { (serverId, name, type, parent) ->
                AddElement(serverId as String, parent as String, name as String, delegate.getMailboxTypeToEASType(type as Int).toString(),
                    null, null, null, null, FolderAttribute.DefaultAttr, null, null)
            },
            emptyList(), emptyList()
        )))

    @Test
    fun anImapAccountIsSavedSyncedAndRemovedWithItsMailboxes() {
        val account = imapAccount("User@Example.com")

        val stored = accounts.getAccount(account.id)!!
        assertEquals("User@Example.com", stored.emailAddress)
        assertEquals("127.0.0.1", stored.hostAuthRecv!!.address)
        assertEquals("secret", stored.hostAuthRecv!!.password!!.toInsecureString())
        assertEquals(account.id, accounts.getAccountId("user@example.com"))
        assertNull(accounts.getAccount(account.id + 1000))

        val delegate = JobFolderHierarchyDelegate(stored, "127.0.0.1", factory, { _, _ -> }, null)
        // The delegate returns 1 for this sync, stores both folders by type, and saves the sync
        // key "1" on the account.
        assertEquals(1, folderSync(delegate, "1", listOf("INBOX", "Inbox", MailboxType.TYPE_INBOX, "0"), listOf("Sent", "Sent", MailboxType.TYPE_SENT, "0")))
        val inbox = mailboxes.getMailboxByAccountIdAndType(account.id, MailboxType.TYPE_INBOX)!!
        assertEquals("INBOX", inbox.serverId)
        assertEquals("Sent", mailboxes.getMailboxByAccountIdAndType(account.id, MailboxType.TYPE_SENT)!!.serverId)
        assertEquals("1", accounts.getAccount(account.id)!!.syncKey)

        mailboxes.updateSyncKey(inbox, "42", true)
        assertEquals("42", mailboxes.getMailbox(inbox.id)!!.syncKey)

        // Removing the account also removes its mailboxes.
        accounts.removeAccount(stored, "test")
        assertNull(accounts.getAccount(account.id))
        assertNull(mailboxes.getMailbox(inbox.id))
        assertTrue(mailboxes.getMailboxReference(account.id, false).isEmpty())
    }

    @Test
    fun aRemoteWipeOfOneAccountTakesItsCategoriesWithIt() = GoogleReplacement().use { google ->
        assertEquals(0, runBlocking { (factory.engine as IEngineFactoryImpl).commandProcessor.process(google.account.id, Bundle()) })
        val categories = factory.categoryRepository
        // the labels' (with their folders) and the contact groups' (without one)
        assertEquals(setOf(true, false), categories.getCategoriesByAccountId(google.account.id).map { it.mailboxId > 0 }.toSet())

        factory.securityPolicyManager.accountOnlyRemoteWipe(google.account.id)
        assertNull(accounts.getAccount(google.account.id))
        assertEquals(emptyList<Any>(), categories.getCategoriesByAccountId(google.account.id).map { it.displayName })
    }

    @Test
    fun subfoldersHangUnderTheirParents() {
        val account = imapAccount("tree@example.com")
        val delegate = JobFolderHierarchyDelegate(account, "127.0.0.1", factory, { _, _ -> }, null)
        folderSync(delegate, "1",
            listOf("Work", "Work", MailboxType.TYPE_MAIL, "0"),
            listOf("Work/2024", "2024", MailboxType.TYPE_MAIL, "Work"))

        val work = mailboxes.findMailbox(account.id, "Work")!!
        val year = mailboxes.findMailbox(account.id, "Work/2024")!!
        assertEquals(work.id, year.parentKey)
        assertEquals(0L, work.parentKey)
        assertTrue(mailboxes.hasChildFolder(work))
        assertEquals(listOf("Work/2024"), mailboxes.getChildFolders(work).map { it.serverId })
        assertTrue((work.flags and MailboxFlags.FLAG_HAS_CHILDREN) != 0)
    }

    @Test
    fun aFetchIsQueuedOnceAndAStopIsSeen() {
        val commands = factory.easCommandRepository
        val queue = (factory as DomainFactoryImpl).database.easCommandQueries
        commands.enqueueToFetch(7, 70, 700)
        commands.enqueueToFetch(7, 70, 700)
        commands.enqueueToFetchMime(7, 70, 700)
        assertEquals(listOf(700L), queue.selectCommandsByAccountId(EasCommandType.FetchItem.ordinal.toLong(), 7).executeAsList().map { it.arg1 })
        assertEquals(1L, queue.countByCommandType(EasCommandType.FetchMMIME.ordinal.toLong()).executeAsOne())

        assertFalse(commands.isUrgencyStop)
        // isUrgencyStop reads the queue, so inserting a row of the UrgencyStop type directly is
        // enough to turn it on.
        queue.insert(EasCommand(0, EasCommandType.UrgencyStop.ordinal.toLong(), 0, 0, 7, 0, 1, 0, 0, 0, null, null, null))
        assertTrue(commands.isUrgencyStop)
    }

    @Test
    fun anAccountsNewPolicyReplacesItsOldOne() {
        val account = imapAccount("policy@example.com")
        val policies = factory.policyRepository
        val first = policies.createEmptyPolicy().apply { passwordMode = 1; passwordMinLength = 4 }
        policies.setAccountPolicy(app, account.id, first, "key-1")
        val second = policies.createEmptyPolicy().apply { passwordMode = 2; passwordMinLength = 8; requireEncryption = true }
        policies.setAccountPolicy(app, account.id, second, "key-2")

        val stored = accounts.getAccount(account.id)!!
        assertEquals("key-2", stored.securitySyncKey)
        assertEquals(8, stored.policy!!.passwordMinLength)
        assertNull(policies.restorePolicyWithId(first.id))
        // passwordMode 2 maps to StrongAlphaNumeric, and the test expects the new policy to be
        // reported as not active.
        assertEquals(PasswordType.StrongAlphaNumeric, stored.policy!!.dPManagerPasswordQuality)
        assertFalse(policies.isActive(app, stored.policy!!))
    }
}
