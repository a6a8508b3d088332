/*
 * Records undo data under the object's lock and replays it once. Undo takes a copy of the list and
 * clears it, then for each entry cancels any pending send of that message and writes the recorded
 * action to the message as it is stored now.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.manager.EmailUndoManager
import com.brivirix.hd3.domain.model.EmailAction
import com.brivirix.hd3.domain.model.UndoData

/**
 * Keeps what the last action on messages changed, so that undo puts it back: each message gets
 * its recorded action applied again, and a delayed send of it that has not gone yet is cancelled.
 */
class EmailUndoManagerImpl(private val factory: DomainFactory) : EmailUndoManager {
    /**
     * Guarded by this object's monitor; entries gather through addAction until reset or undo
     * clears them.
     */
    private val actions = mutableListOf<UndoData>()

    @Synchronized
    override fun reset() = actions.clear()

    @Synchronized
    override fun addAction(message: MessageEntity, undoAction: EmailAction, currentMailboxId: Long) {
        actions += UndoData(message, undoAction, currentMailboxId)
    }

    /**
     * Undo puts the message back in the mailbox it is in now, from the current mailbox.
     */
    override fun addAction(message: MessageEntity, currentMailboxId: Long) =
        addAction(message, EmailAction(mailboxKey = message.mailboxKey, sourceMailboxKey = currentMailboxId), currentMailboxId)

    override fun undo() {
        // Copying and clearing under the lock means actions added during the replay belong to the
        // next undo, and a second undo in a row replays nothing.
        val undone = synchronized(this) { actions.toList().also { actions.clear() } }
        for (data in undone) {
            // The send is cancelled before the message lookup, so it happens even for a message
            // deleted since.
            factory.jobWorkerManager.getSyncJobCreator().cancelSendMail(data.message.id)
            // A message that is no longer stored is skipped.
            val message = factory.messageRepository.getMessage(data.message.id) ?: continue
            factory.messageRepository.updateEmailAction(message, data.action)
        }
    }
}
