/*
 * Tests mail-side repositories and interactors through the host application's domainFactory. Each
 * test acts on one local account and reads the stored result back. setUp waits for the start job
 * and saves an account with an inbox, and the folder and message helpers save further rows under
 * that account. The contact-search test is the exception: it uses the Gmail replacement's own
 * account and server, sends a message through OutgoingInteractor, and searches the recipients that
 * sending left behind. The checks read through the same repositories the app uses.
 */
package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.interactor.message.OutgoingInteractor
import com.brivirix.hd3.data.interactor.message.action.ChangeCategoryInteractor
import com.brivirix.hd3.data.interactor.message.action.invoke
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.consts.AccountProtocolType
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.interactor.interactors.FocusedInboxChangeInteractor
import com.brivirix.hd3.domain.interactor.interactors.UpdateFolderSyncOption
import com.brivirix.hd3.domain.mapper.toUiMapper
import com.brivirix.hd3.domain.model.AppPane
import com.brivirix.hd3.domain.model.FocusedInbox
import com.brivirix.hd3.domain.model.FocusedInboxMoveOption
import com.brivirix.hd3.domain.model.FocusedServiceType
import com.brivirix.hd3.domain.model.MessageActionOption
import com.brivirix.hd3.domain.model.contact.ContactField
import com.brivirix.hd3.domain.model.virtual.Contact
import com.brivirix.hd3.domain.model.virtual.MessageOption
import com.brivirix.hd3.domain.model.virtual.SignatureFlags
import com.brivirix.hd3.domain.model.virtual.SignatureUsage
import com.brivirix.hd3.domain.model.notification.NotificationRuleAction
import com.rework.replacement.google.GoogleReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

/**
 * The mail-side jobs around messages, from the host's domainFactory: categories, signatures,
 * recipient suggestions, notification rules, the focused inbox and the account's wipe.
 */
@RunWith(RobolectricTestRunner::class)
class MailSideJobsTest {
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    /**
     * A getter, so every use reads the application's current domainFactory.
     */
    private val factory: DomainFactory get() = app.domainFactory
    private lateinit var account: AccountEntity
    /**
     * Id of the account's inbox, set in setUp.
     */
    private var inbox = 0L

    @Before
    fun setUp() {
        // Waits for the application's start job before any repository is used.
        runBlocking { app.startJob.join() }
        account = factory.accountRepository.createEmptyAccount().apply {
            emailAddress = "ann@example.com"
            protocolType = 1
            // Saving assigns the account's id, which the folder and message helpers use.
            factory.accountRepository.save(this)
        }
        inbox = folder(MailboxType.TYPE_INBOX)
    }

    /**
     * Saves a folder of the given type under the account and returns its id. The name serves as
     * both server id and display name, so the folders of one test take different names.
     */
    private fun folder(type: Int, name: String = "Folder $type"): Long = factory.mailboxRepository.save(
        factory.mailboxRepository.createEmptyMailbox().apply {
            accountKey = account.id
            this.type = type
            serverId = name
            displayName = name
        })

    /**
     * Saves a message from the sender into a folder, the inbox by default, stamped with the
     * current time.
     */
    private fun message(sender: String = "bob@example.com", mailbox: Long = inbox): MessageEntity =
        factory.messageRepository.createEmptyMessage().apply {
            accountKey = account.id
            mailboxKey = mailbox
            subject = "Planning"
            from = sender
            fromAddress = sender
            to = "Ann <ann@example.com>"
            timeStamp = System.currentTimeMillis()
            factory.messageRepository.save(this)
        }

    @Test
    fun aCategoryIsMadeSetOnAMessageAndFoundByIt() = runBlocking {
        val message = message()
        // With true, an unknown name is added as a new category; the result is the categories'
        // index string.
        val index = factory.categoryRepository.createCategoryIndexesStr(account.id, listOf("Project X"), true)
        val category = factory.categoryRepository.getCategoriesByAccountId(account.id).single()
        // The index string is the category id in angle brackets.
        assertEquals("<${category.id}>", index)
        // a name that is known is not added twice, and one not to be added gives no index
        assertEquals(index, factory.categoryRepository.createCategoryIndexesStr(account.id, listOf("project x"), true))
        // With false, an unknown name is not added and null comes back.
        assertNull(factory.categoryRepository.createCategoryIndexesStr(account.id, listOf("Other"), false))

        // Sets the category on the message through the interactor, passing the category as its UI
        // model.
        ChangeCategoryInteractor(factory)(setOf(message.id), listOf(category.toUiMapper()), MessageActionOption())
        val stored = factory.messageRepository.getMessage(message.id)!!
        // The stored index string turns back into names.
        assertEquals(listOf("Project X"), factory.categoryRepository.buildCategories(account.id, stored.categories))
        // The conversation view reads the same category.
        assertEquals(listOf("Project X"), factory.conversationRepository.getMessage(message.id)!!.categories!!.map { it.name })
    }

    @Test
    fun aSignatureIsSavedMadeDefaultForTheAccountAndReadBack() = runBlocking {
        val signatures = factory.signatureRepository
        // Creates a user signature from HTML and returns its id.
        val id = signatures.createSignature("Work", "<p>Regards,<br>Ann</p>", null, emptyList(), SignatureFlags.FLAGS_USER_CREATED)
        // Makes it the account's signature for new messages.
        factory.accountRepository.updateNewSignatureKey(account, id)
        signatures.updateDefaultSignatureFlag(id, true)

        // Read through the account's UI model, the result is keyed by use, and only New is set.
        val read = signatures.getSignatures(factory.accountRepository.getAccount(account.id)!!.toUiMapper())
        assertEquals(setOf(SignatureUsage.New), read.keys)
        assertEquals("Work", read.getValue(SignatureUsage.New).displayName)
        // The snippet is the HTML reduced to text, so it starts with "Regards,".
        assertTrue(read.getValue(SignatureUsage.New).snippet.startsWith("Regards,"))
        assertEquals(id, factory.accountRepository.getDefaultSignatureId())
        // only one signature is the default
        val other = signatures.createSignature("Home", "<p>Ann</p>", null, emptyList(), SignatureFlags.FLAGS_USER_CREATED)
        // Setting a second default clears the first.
        signatures.updateDefaultSignatureFlag(other, true)
        assertEquals(listOf(other), signatures.getSignatures().filter { it.defaultFlag }.map { it.id })
    }

    /**
     * Through the program's contact search (createSearchContactsManager): a message sent through
     * OutgoingInteractor (the Gmail replacement) leaves its recipients as suggestions found by
     * their first letters; an empty query runs no search and offers the recent recipients.
     */
    @Test
    fun anAddressSentToIsSuggestedForItsFirstLettersAndAnEmptyQueryOffersTheRecentOnes() = GoogleReplacement().use { google ->
        factory.mailboxRepository.initVirtualFolders(google.account)
        // The outbox comes from the virtual folders made just above, which is why
        // initVirtualFolders runs first.
        val message = factory.messageRepository.createEmptyMessage().apply {
            accountKey = google.account.id
            mailboxKey = factory.mailboxRepository.getMailboxByAccountIdAndType(google.account.id, MailboxType.TYPE_OUTBOX)!!.id
            from = google.email
            to = "Carol Diaz <carol.diaz@example.org>"
            cc = "dave@example.net"
            subject = "Planning"
            text = "Shall we meet?"
            timeStamp = System.currentTimeMillis()
            factory.messageRepository.save(this)
        }
        // Sends the outbox message to the replacement Gmail server; the protocol string comes from
        // the account's protocol type.
        OutgoingInteractor.create(app, google.account, message, AccountProtocolType.getProtocolString(google.account.protocolType), false, factory).execute(null)
        // The replacement server holds exactly one message labelled SENT.
        assertEquals(1, google.server.gmail.messagesWithLabel("SENT").size)

        val search = factory.createSearchContactsManager()
        // Searches the replacement account's contacts and keeps name and address pairs; the result
        // is expected to be non-null.
        fun find(filter: String) = runBlocking { search.searchContact(filter, google.account.id, false) }!!.map { it.name to it.email }
        assertEquals(listOf("Carol Diaz" to "carol.diaz@example.org"), find("car"))
        // Matching ignores case ("Dav" finds dave), and an address sent without a name comes back
        // with a null name.
        assertEquals(listOf(null to "dave@example.net"), find("Dav"))
        // a LIKE wildcard typed is taken literally
        assertEquals(emptyList<Any>(), find("%"))
        // Order is not checked, only that both recipients come back.
        assertEquals(setOf("Carol Diaz" to "carol.diaz@example.org", null to "dave@example.net"), find("").toSet())
    }

    @Test
    fun aFolderRuleDecidesWhetherNewMailThereIsNotified() {
        val newsletters = folder(MailboxType.TYPE_MAIL, "Newsletters")
        // the rule of the newsletters folder: notifications off (no flag set)
        factory.ruleRepository.replaceFolderRule(newsletters, null)
        val ruleId = factory.ruleRepository.findRuleConditionByMailboxKey(newsletters)
        val off = factory.ruleRepository.findRuleActionByUniqueId(ruleId)!!.let {
            // The action is rebuilt with every field copied except one, which is set to 0.
            NotificationRuleAction(it.ruleId, it.folderId, it.description, it.lastChangedTime, 0, it.sound, it.ledColor,
                it.vibratePattern, it.iconStyle, it.sequence, it.doNotDisturbActive, it.doNotDisturbInfo)
        }
        // updateRule takes the whole rule, so the stored rule is copied with the new action.
        factory.ruleRepository.updateRule(ruleId, (factory.ruleRepository.getRuleActionByRuleId(ruleId)
            as com.brivirix.hd3.domain.entity.NotificationRuleEntity).copy(action = off))

        // Asks the folder's conversation manager for its rule, with no message, and whether that
        // rule notifies.
        fun notifies(mailboxId: Long): Boolean = runBlocking {
            val folder = factory.folderRepository.getFolder(mailboxId)!!
            val preferences = factory.accountRepository.createAccountPreferences(account.emailAddress!!)
            factory.createNotificationRepository(account.id, account.protocolType)
                .getOrNewConversationManager(account, preferences, folder).findRule(null).areNotificationsEnabled()
        }
        assertFalse(notifies(newsletters))
        // The inbox has no rule of its own and still notifies.
        assertTrue(notifies(inbox))
        // Only the newsletters folder has a rule.
        assertEquals(listOf(newsletters), factory.ruleRepository.findRuleMailboxIds(account.id))
        // the rule of a folder the account no longer has is dropped
        factory.mailboxRepository.deleteMailbox(newsletters)
        // initRule checks the account's rules against its folders, and the deleted folder's rule
        // goes.
        factory.mailboxRepository.initRule(account)
        assertEquals(emptyList<Long>(), factory.ruleRepository.findRuleMailboxIds(account.id))
    }

    @Test
    fun aSearchIsKeptAsARecentSuggestionOfItsPaneOnly() = runBlocking {
        val mail = factory.createSearchRecentSuggestionRepository(AppPane.MailPane)
        // buildKeyword gives a single keyword for the plain word.
        val keyword = mail.buildKeyword("budget").single()
        mail.saveRecentQuery(keyword)
        // Saving the same query twice keeps one entry.
        mail.saveRecentQuery(keyword)
        // An empty query with true lists everything kept.
        val kept = mail.query("", true).single()
        assertEquals(listOf("budget"), kept.items.map { it.keyword.display })
        // A query matches inside a word: "udg" finds "budget".
        assertEquals(listOf(kept.id), mail.query("udg", false).map { it.id })
        // Each pane keeps its own history, so the chat pane's stays empty.
        assertEquals(emptyList<Any>(), factory.createSearchRecentSuggestionRepository(AppPane.ChatPane).query("", true))
        assertTrue(mail.removeHistory(kept.id))
        // A second removal of the same id reports false.
        assertFalse(mail.removeHistory(kept.id))
    }

    @Test
    fun aMessageMarkedFocusedMovesBetweenTheFocusedAndOtherLists() = runBlocking {
        // Gives the account a focused-inbox service; the next test shows that without one nothing
        // changes.
        factory.accountRepository.updateFocusedInbox(account.id, FocusedServiceType.Graph)
        val message = message()
        val ui = factory.accountRepository.getAccount(account.id)!!.toUiMapper()
        val folder = factory.folderRepository.getFolder(inbox)!!
        // Lists the inbox's message ids for one tab, with conversations off so the ids are those
        // of messages.
        fun list(tab: FocusedInbox) = factory.conversationRepository
            .getMessages(ui, folder, MessageOption(focusInboxOption = tab, useConversation = false)).map { it.id.rawId }

        val change = FocusedInboxChangeInteractor(factory)
        // ThisMessage moves only this message, and executeSync reports true when the change is
        // made.
        assertTrue(change.executeSync(FocusedInboxChangeInteractor.Param(account.id, message.id, FocusedInbox.Focused, FocusedInboxMoveOption.ThisMessage)))
        assertEquals(listOf(message.id), list(FocusedInbox.Focused))
        assertEquals(emptyList<Long>(), list(FocusedInbox.Other))
        // Moving it back puts it in Other only.
        assertTrue(change.executeSync(FocusedInboxChangeInteractor.Param(account.id, message.id, FocusedInbox.Other, FocusedInboxMoveOption.ThisMessage)))
        assertEquals(listOf(message.id), list(FocusedInbox.Other))
        assertEquals(emptyList<Long>(), list(FocusedInbox.Focused))
    }

    @Test
    fun anAccountWithoutAFocusedServiceChangesNothing() = runBlocking {
        val message = message()
        // With no focused service set, the change returns false.
        assertFalse(FocusedInboxChangeInteractor(factory).executeSync(
            FocusedInboxChangeInteractor.Param(account.id, message.id, FocusedInbox.Focused, FocusedInboxMoveOption.ThisMessage)))
        // The message's focused flag stays false.
        assertFalse(factory.messageRepository.getMessage(message.id)!!.focusedInbox)
    }

    @Test
    fun aContactIsNamedFromItsNamePartsElseItsCompany() {
        val splitter = factory.createContactNameSplitter()
        val named = Contact(name = ContactField.StructureName(firstName = "Ann", middleName = "B.", lastName = "Lee"))
        // Sets the display names and sort key from the name parts.
        splitter.setDisplayNameAndSortKey(named)
        // The given name comes first; the alternative puts the last name first, followed by a
        // comma.
        assertEquals(listOf("Ann B. Lee", "Lee, Ann B."), listOf(named.displayName, named.displayNameAlt))
        val company = Contact(organization = ContactField.Organization(company = "Acme"))
        splitter.setDisplayNameAndSortKey(company)
        // With no name parts, the company is used for both the display name and the sort key.
        assertEquals(listOf("Acme", "Acme"), listOf(company.displayName, company.sortKey))
    }

    @Test
    fun aFoldersSyncIsTurnedOffAndOnAgain() = runBlocking {
        val folder = folder(MailboxType.TYPE_MAIL, "Projects")
        // Turns the folder's sync off and then on again, and isSyncable follows each call.
        UpdateFolderSyncOption(factory.mailboxRepository)(UpdateFolderSyncOption.Param(folder, 1, false))
        assertFalse(factory.mailboxRepository.getMailbox(folder)!!.isSyncable)
        UpdateFolderSyncOption(factory.mailboxRepository)(UpdateFolderSyncOption.Param(folder, 1, true))
        assertTrue(factory.mailboxRepository.getMailbox(folder)!!.isSyncable)
    }

    @Test
    fun theAccountsMailIsWiped() {
        val message = message()
        // Wipes the account's data; the message saved before is gone afterwards.
        factory.wipeDataRepository.complianceWipe(account.id, account.emailAddress!!, "imap", intArrayOf(1), "test")
        assertNull(factory.messageRepository.getMessage(message.id))
    }
}
