/*
 * Declares the read side for email conversations: list queries for search, folder and virtual
 * views, single-item and thread lookups, contact search, AI summaries and an AI dashboard list.
 * getConversation, getSingleConversation, getMessage, getMessageThreads and isShowConfirm are
 * suspend, and every other member is a plain, non-suspend call. messageMapper turns one
 * EmailMessageInfo into a Conversation, using the account, its email list, mailbox infos and an AI
 * status selector.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.model.dashboard.AiDashboardFilter
import com.brivirix.hd3.domain.model.EmailMessageInfo
import com.brivirix.hd3.domain.model.MailboxInfo
import com.brivirix.hd3.domain.model.SearchParams
import com.brivirix.hd3.domain.model.virtual.Account
import com.brivirix.hd3.domain.model.virtual.Contact
import com.brivirix.hd3.domain.model.virtual.Conversation
import com.brivirix.hd3.domain.model.virtual.ConversationItemId
import com.brivirix.hd3.domain.model.virtual.ConversationMessage
import com.brivirix.hd3.domain.model.virtual.Folder
import com.brivirix.hd3.domain.model.virtual.MessageOption
import com.rework.foundation.model.ai.AiEmailStatusSelector
import com.rework.foundation.model.ai.AiSummary

interface ConversationRepository {
    fun getSearchMessages(
        account: Account,
        mailboxId: Long,
        searchParam: SearchParams,
        option: MessageOption
    ): List<Conversation>

    /**
     * Unlike getMessages, this returns a pair whose second part is a list of Long values returned
     * alongside the conversations.
     */
    fun getVirtualMessages(
        account: Account,
        folder: Folder,
        option: MessageOption
    ): Pair<List<Conversation>, List<Long>>

    fun getMessages(
        account: Account,
        folder: Folder,
        option: MessageOption
    ): List<Conversation>

    /**
     * The message is looked up with its mailbox id, and the nullable result must be checked.
     */
    suspend fun getConversation(
        account: Account,
        messageId: Long,
        mailboxId: Long,
        option: MessageOption
    ): Conversation?

    suspend fun getSingleConversation(messageId: Long): Conversation?

    suspend fun getMessage(messageId: Long): ConversationMessage?

    fun findMessagesWithBridge(messageIds: List<Long>, accountKey: Long): List<EmailMessageInfo>

    fun messageMapper(
        account: Account,
        accountEmails: List<String>,
        mailboxInfos: List<MailboxInfo>,
        message: EmailMessageInfo,
        selector: AiEmailStatusSelector
    ): Conversation

    /**
     * The list itself is nullable, so callers must handle null as well as an empty list.
     */
    fun getMessagesForGmailNotification(accountId: Long): List<Conversation>?

    suspend fun getMessageThreads(
        account: Account,
        conversation: Conversation,
        currentFolder: Folder
    ): MutableList<Conversation>?

    fun searchConversationByContact(account: Account, contact: Contact): List<Conversation>

    /**
     * The nullable Boolean gives null as a third result besides true and false.
     */
    suspend fun isShowConfirm(messageIds: List<ConversationItemId>): Boolean?

    fun createConversationMessage(fileUri: String): ConversationMessage

    /**
     * Each pair couples a Long message id key with its AiSummary.
     */
    fun getAiSummary(messageIds: List<Long>): List<Pair<Long, AiSummary>>

    /**
     * dashboardFilter may be null, while the status selector is required.
     */
    fun getAiDashboardConversations(
        aiEmailStatusSelector: AiEmailStatusSelector,
        dashboardFilter: AiDashboardFilter?
    ): List<Conversation>
}
