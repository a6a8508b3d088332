/*
 * Declares mailbox, message and folder-list change notifications, overloaded so callers can pass
 * an entity or just the ids they hold.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity

interface AppMessageChangeNotifier {
    fun notifyMailboxChange(mailbox: MailboxEntity)
    fun notifyMailboxChange(mailboxId: Long)
    fun notifyMailboxChange(accountId: Long, mailboxId: Long)
    /**
     * conversationId may be null for messages that belong to no conversation.
     */
    fun notifyMessageChange(messageId: Long, conversationId: String?)
    fun notifyMessageChange(accountId: Long, mailboxId: Long, messageId: Long, conversationId: String?)
    fun notifyMessageChange(message: MessageEntity)
    fun notifyFolderListChange(accountKey: Long)

}
