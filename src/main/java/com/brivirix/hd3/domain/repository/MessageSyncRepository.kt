/*
 * Declares message persistence used by sync: saving, filtering, fetching and deleting
 * MessageEntity records, plus writing bodies, sender-key links, full-text rows and Gmail labels.
 * InitSyncRepository extends it, so its implementations provide these members too.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.GmailLabel

interface MessageSyncRepository {
    fun clearNewMailFlagsIfNeed(mailbox: MailboxEntity)

    fun rebuildSearchResult(
        emails: List<MessageEntity>,
        searchKeyword: String
    ): List<MessageEntity>

    fun saveEmail(emails: List<MessageEntity>, accountId: Long)

    fun filterNotExistUpdateMessages(
        account: AccountEntity,
        mailbox: MailboxEntity,
        emails: List<MessageEntity>
    ): List<MessageEntity>

    fun createEmptyMessage(): MessageEntity
    fun getMessage(messageId: Long): MessageEntity?
    fun deleteMessages(account: AccountEntity, deleteItems: List<Long>)
    fun updateBody(messageId: Long, html: String?, htmlReply: String?, text: String?)
    fun updateSourceMessageKey(messageId: Long, sourceMessageId: Long)

    /**
     * Both inputs are nullable, yet the return type is a non-null String, so an implementation
     * must produce a value even when text and html are both null.
     */
    fun getSnippet(text: String?, html: String?): String

    /**
     * A single method serves both actions, chosen by the insertAction flag, and it returns a Long
     * for either one.
     */
    fun insertOrUpdateMessageFts(rowId: Long, insertAction: Boolean): Long
    fun replaceGmailLabel(message: MessageEntity, gmailLabels: List<GmailLabel>)
    fun insertBridge(message: MessageEntity)
}
