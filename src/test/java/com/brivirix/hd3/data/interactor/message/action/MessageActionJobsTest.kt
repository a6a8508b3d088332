/*
 * Drives the message interactors through the app's domainFactory and reads back both the stored
 * message and the queued up-sync records. setUp waits for the app start, then creates one account
 * with inbox, mail, trash and archive mailboxes. Each test then saves a message and runs one or
 * more interactors on it in turn. The checks cover flag changes and moves being recorded, changes
 * that are undone cancelling out, archiving that depends on an archive mailbox, and unknown ids
 * being reported by a false result.
 */
package com.brivirix.hd3.data.interactor.message.action

import com.brivirix.hd3.data.manager.BatchAppChangeNotifier
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.model.EmailAction
import com.brivirix.hd3.domain.model.MessageActionOption
import com.brivirix.hd3.domain.model.MessageArchiveOrJunkStatus
import com.brivirix.hd3.domain.model.virtual.ConversationItemId
import com.brivirix.hd3.domain.model.virtual.ConversationItemType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

/**
 * The user's actions on a stored message, run from the host's domainFactory as the interactors
 * run them: flagged, moved, deleted and archived, each change queued for the up-sync.
 */
@RunWith(RobolectricTestRunner::class)
class MessageActionJobsTest {
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    private val factory: DomainFactory get() = app.domainFactory
    private val option = MessageActionOption()
    private lateinit var account: AccountEntity
    /**
     * Maps a MailboxType value to the id of the mailbox saved for the main account, and is filled
     * in setUp.
     */
    private val folders = HashMap<Int, Long>()

    @Before
    fun setUp() {
        // The start opens the database the repositories use, so it has to finish before anything
        // is saved.
        runBlocking { app.startJob.join() }
        account = account("user@example.com")
        listOf(MailboxType.TYPE_INBOX, MailboxType.TYPE_MAIL, MailboxType.TYPE_TRASH, MailboxType.TYPE_ARCHIVE).forEach {
            folders[it] = mailbox(account, it)
        }
    }

    private fun account(address: String): AccountEntity = factory.accountRepository.createEmptyAccount().apply {
        emailAddress = address
        protocolType = 1
        factory.accountRepository.save(this)
    }

    /**
     * mailboxRepository.save returns the new mailbox's id, which is what gets stored in folders.
     */
    private fun mailbox(account: AccountEntity, type: Int): Long = factory.mailboxRepository.save(
        factory.mailboxRepository.createEmptyMailbox().apply {
            accountKey = account.id
            this.type = type
            // The move record's destFolderId is later checked against this serverId, for example
            // "folder-" followed by the TYPE_MAIL value.
            serverId = "folder-$type"
            displayName = "Folder $type"
        })

    private fun message(account: AccountEntity = this.account, mailbox: Long = folders.getValue(MailboxType.TYPE_INBOX)): MessageEntity =
        factory.messageRepository.createEmptyMessage().apply {
            accountKey = account.id
            mailboxKey = mailbox
            subject = "Planning"
            serverId = "17"
            factory.messageRepository.save(this)
        }

    private fun stored(message: MessageEntity) = factory.messageRepository.getMessage(message.id)

    private fun item(message: MessageEntity) =
        ConversationItemId.create(message.id, message.accountKey, message.conversationId!!, ConversationItemType.Parent)

    @Test
    fun aFlaggedMovedThenDeletedMessageQueuesItsChangesForTheUpSync() = runBlocking {
        val message = message()
        // Setting the flag to 2 on a message that starts at 0 queues a single state change with
        // old value 0 and new value 2.
        FollowActionInteractor(factory)(setOf(message.id), 2, option)
        assertEquals(2, stored(message)!!.flagFavorite)
        val change = factory.messageStateChangeRepository.getPeekChange(account)!!.single()
        assertEquals(listOf<Any>(message.id, 0, 2), listOf(change.messageId, change.oldFlagFavorite, change.newFlagFavorite))

        val notifier = BatchAppChangeNotifier(factory.messageRepository, factory.mailboxRepository, factory.appChangeNotifier)
        val other = folders.getValue(MailboxType.TYPE_MAIL)
        MessageActionInteractor(factory, notifier)(message.id, EmailAction(mailboxKey = other), option)
        assertEquals(other, stored(message)!!.mailboxKey)
        // A single move is queued, recording the inbox as source, the mail folder as destination
        // and that folder's serverId.
        val move = factory.messageMoveRepository.getPeakMoves(account.id).single()
        assertEquals(listOf(folders.getValue(MailboxType.TYPE_INBOX), other, "folder-${MailboxType.TYPE_MAIL}"),
            listOf(move.sourceFolderKey, move.destFolderKey, move.destFolderId))

        // the first delete moves to the trash (the waiting move now ends there), the second deletes
        DeleteMessageInteractor(factory)(setOf(message.id), option)
        assertEquals(folders.getValue(MailboxType.TYPE_TRASH), stored(message)!!.mailboxKey)
        assertEquals(folders.getValue(MailboxType.TYPE_TRASH), factory.messageMoveRepository.getPeakMoves(account.id).single().destFolderKey)
        // The message is now in the trash, so this second delete removes the row and lists its id
        // among the account's deleted messages.
        DeleteMessageInteractor(factory)(setOf(message.id), option)
        assertNull(stored(message))
        assertEquals(listOf(message.id), factory.messageRepository.getMessageInDeletedMessagesByAccountId(account.id).map { it.id })
    }

    @Test
    fun changesTakenBackBeforeTheUpSyncLeaveNothingToSend() = runBlocking {
        val message = message()
        val notifier = BatchAppChangeNotifier(factory.messageRepository, factory.mailboxRepository, factory.appChangeNotifier)
        val act = MessageActionInteractor(factory, notifier)
        // Marking read and then unread leaves the message as it was, so no state change is left
        // queued.
        act(message.id, EmailAction(read = 1), option)
        act(message.id, EmailAction(read = 0), option)
        assertEquals(emptyList<Any>(), factory.messageStateChangeRepository.getPeekChange(account))

        // A move out and a move back cancel out the same way, leaving no move queued and the
        // message in the inbox.
        act(message.id, EmailAction(mailboxKey = folders.getValue(MailboxType.TYPE_MAIL)), option)
        act(message.id, EmailAction(mailboxKey = folders.getValue(MailboxType.TYPE_INBOX)), option)
        assertEquals(emptyList<Any>(), factory.messageMoveRepository.getPeakMoves(account.id))
        assertEquals(folders.getValue(MailboxType.TYPE_INBOX), stored(message)!!.mailboxKey)
    }

    @Test
    fun archiveMovesToTheArchiveFolderAndStopsAtAnAccountWithoutOne() = runBlocking {
        val message = message()
        val status = ArchiveMessageInteractor(factory).archiveMessagesByAccount(listOf(item(message)), option)
        assertEquals(MessageArchiveOrJunkStatus.Success, status)
        assertEquals(folders.getValue(MailboxType.TYPE_ARCHIVE), stored(message)!!.mailboxKey)

        // This second account has only an inbox, so archiving returns ErrorNotSet and its message
        // keeps its mailbox.
        val without = account("nobody@example.com")
        val stranded = message(without, mailbox(without, MailboxType.TYPE_INBOX))
        assertEquals(MessageArchiveOrJunkStatus.ErrorNotSet,
            ArchiveMessageInteractor(factory).archiveMessagesByAccount(listOf(item(stranded)), option))
        assertEquals(stranded.mailboxKey, stored(stranded)!!.mailboxKey)
    }

    @Test
    fun anActionOnAMessageThatDoesNotExistIsReportedNotThrown() = runBlocking {
        val notifier = BatchAppChangeNotifier(factory.messageRepository, factory.mailboxRepository, factory.appChangeNotifier)
        // The id 987_654 was never saved, so both the action and the delete return false rather
        // than throwing.
        assertFalse(MessageActionInteractor(factory, notifier)(987_654, EmailAction(read = 1), option))
        assertFalse(MessageActionInteractor(factory, notifier).deleteAction(987_654, option))
        DeleteMessageInteractor(factory)(setOf(987_654L), option)
        // Deleting the unknown id queues no remote message id for the account.
        assertEquals(emptyList<Long>(), factory.messageStateChangeRepository.getRemoteMessageIds(account.id))
    }
}
