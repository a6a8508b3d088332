/*
 * Callers record changes through the AppMessageChangeNotifier methods, which only fill three
 * insertion-ordered collections, and later flush them with notifyChangeAll. Recording a message
 * also records its mailbox. The overloads that take ids delegate to the entity or single-id
 * overloads. All state is guarded by this object's lock, which is also held during the flush.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.manager.AppChangeNotifier
import com.brivirix.hd3.domain.manager.AppMessageChangeNotifier
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.brivirix.hd3.domain.repository.MessageRepository

/**
 * Collects the message and folder changes of a batch of actions, and hands each changed message,
 * mailbox and folder list once to the app's notifier on [notifyChangeAll].
 */
class BatchAppChangeNotifier(
    private val messageRepository: MessageRepository,
    private val mailboxRepository: MailboxRepository,
    private val appChangeNotifier: AppChangeNotifier
) : AppMessageChangeNotifier {

    /**
     * Keyed by id, so a message changed twice is sent once, as the last entity recorded; a re-put
     * keeps the message's first position.
     */
    private val messages = LinkedHashMap<Long, MessageEntity>()
    private val mailboxes = LinkedHashSet<Long>()
    private val folderLists = LinkedHashSet<Long>()

    @Synchronized
    override fun notifyMailboxChange(mailbox: MailboxEntity) {
        mailboxes.add(mailbox.id)
    }

    @Synchronized
    override fun notifyMailboxChange(mailboxId: Long) {
        mailboxes.add(mailboxId)
    }

    override fun notifyMailboxChange(accountId: Long, mailboxId: Long) = notifyMailboxChange(mailboxId)

    override fun notifyMessageChange(messageId: Long, conversationId: String?) {
        // The message is read at record time, and an id the repository cannot find is dropped.
        messageRepository.getMessage(messageId)?.let { notifyMessageChange(it) }
    }

    override fun notifyMessageChange(accountId: Long, mailboxId: Long, messageId: Long, conversationId: String?) {
        notifyMailboxChange(mailboxId)
        notifyMessageChange(messageId, conversationId)
    }

    @Synchronized
    override fun notifyMessageChange(message: MessageEntity) {
        messages[message.id] = message
        mailboxes.add(message.mailboxKey)
    }

    @Synchronized
    override fun notifyFolderListChange(accountKey: Long) {
        folderLists.add(accountKey)
    }

    @Synchronized
    fun notifyChangeAll() {
        messages.values.forEach { appChangeNotifier.notifyMessageChange(it) }
        // Mailboxes are looked up at flush time, so one deleted since it was recorded is skipped.
        mailboxes.mapNotNull { mailboxRepository.getMailbox(it) }.forEach { appChangeNotifier.notifyMailboxChange(it) }
        folderLists.forEach { appChangeNotifier.notifyFolderListChange(it) }
        // Cleared only after every notifier call returns; if one throws, all recorded changes stay
        // for the next flush.
        messages.clear()
        mailboxes.clear()
        folderLists.clear()
    }
}
