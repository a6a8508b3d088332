/*
 * Applies user actions to messages one at a time and returns whether the message existed. invoke
 * records a move, for undo and the move queue, and any flag, read or category change for the
 * state-change queue. It does this before updateEmailAction writes the action to the message.
 * deleteAction turns a delete into a move to the trash or, for a message already in the trash,
 * into a real deletion. All notices go to the shared notifier.
 */
package com.brivirix.hd3.data.interactor.message.action

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.data.manager.BatchAppChangeNotifier
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.MessageStateChangeEntity.Companion.VALUE_UNCHANGED
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.model.DeleteOptionParam
import com.brivirix.hd3.domain.model.EmailAction
import com.brivirix.hd3.domain.model.MessageActionOption

/**
 * Carries out one user action on one message: the change is queued for the up-sync (a move in
 * MessageMove, flag, read and category changes in MessageStateChange, the message as it was in
 * Message_Updates), a move kept for undo, written to the message and collected in [notifier].
 */
class MessageActionInteractor(
    private val domainFactory: DomainFactory,
    private val notifier: BatchAppChangeNotifier
) {
    private val messageRepository = domainFactory.messageRepository
    private val mailboxRepository = domainFactory.mailboxRepository

    /**
     * False, with a log line, when the message does not exist.
     */
    operator fun invoke(messageId: Long, action: EmailAction, option: MessageActionOption): Boolean {
        val message = messageRepository.getMessage(messageId) ?: return missing(messageId)
        // A message whose mailbox is gone is queued with type -1.
        val mailboxType = mailboxRepository.getMailbox(message.mailboxKey)?.type ?: -1
        action.mailboxKey?.let { target ->
            domainFactory.emailUndoManager.addAction(message, option.currentMailboxId)
            domainFactory.messageMoveRepository.addToMessageMove(mailboxType, messageId, target)
            // A positive target is a real folder: the message is noted for the move and the
            // target's change is reported.
            if (target > 0) {
                messageRepository.updateMoveMessageInsert(message, message.mailboxKey)
                notifier.notifyMailboxChange(target)
            } else {
                // Without a folder to move to (Gmail's archive), the message leaves the inbox label;
                // its move, queued without a destination, takes the label off on the server.
                val inbox = mailboxRepository.findMailboxOfType(message.accountKey, MailboxType.TYPE_INBOX)
                messageRepository.deleteMessageBridgeWithMailbox(messageId, inbox)
            }
        }
        with(action) {
            // Any set field queues one state change; fields left null go in as VALUE_UNCHANGED, or
            // as -1 for the flag dates and reminder.
            if (read != null || flagFavorite != null || categories != null || flagSubject != null || flagType != null ||
                flagStartDate != null || flagDueDate != null || flagCompleteDate != null || flagReminder != null) {
                domainFactory.messageStateChangeRepository.addToMessageStateChange(
                    mailboxType, messageId, read ?: VALUE_UNCHANGED, flagFavorite ?: VALUE_UNCHANGED,
                    flagStartDate ?: -1L, flagDueDate ?: -1L, flagCompleteDate ?: -1L, flagReminder ?: -1L,
                    categories, flagSubject, flagType
                )
                messageRepository.updateMessageInsert(message)
            }
        }
        // The message is reported to the notifier both before and after updateEmailAction writes
        // the action.
        notifier.notifyMessageChange(message)
        messageRepository.updateEmailAction(message, action)
        notifier.notifyMessageChange(message)
        return true
    }

    /**
     * The user's delete: a message outside its account's trash moves there; one in the trash (or
     * in an account without one) is deleted, and its deletion queued for the server.
     */
    fun deleteAction(messageId: Long, option: MessageActionOption): Boolean {
        val message = messageRepository.getMessage(messageId) ?: return missing(messageId)
        val trash = mailboxRepository.findMailboxOfType(message.accountKey, MailboxType.TYPE_TRASH)
        // E.g. with trash 7 and a message in the inbox, the delete becomes a move to 7 through
        // invoke, with undo; a message already in 7, or one in an account whose lookup gives 0 or
        // less, is deleted.
        if (trash > 0 && message.mailboxKey != trash) {
            return invoke(messageId, EmailAction(mailboxKey = trash, sourceMailboxKey = message.mailboxKey), option)
        }
        notifier.notifyMailboxChange(message.mailboxKey)
        // True only when at least one row was deleted.
        return messageRepository.deleteMessageById(messageId, DeleteOptionParam.CanSync) > 0
    }

    private fun missing(messageId: Long): Boolean {
        LogTimber.w("message %d does not exist; nothing to do", messageId)
        return false
    }
}
