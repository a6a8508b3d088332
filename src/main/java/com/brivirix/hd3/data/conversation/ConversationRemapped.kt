/*
 * Fills list rows with their thread. For each row it fetches the conversation's message ids, loads
 * those messages, drops the ones keep rejects and maps the rest. It then folds the messages into
 * the row's counts and states. Mailbox infos come from the constructor, or are loaded once per
 * account and cached for the call. Rows are changed in place and returned in their order.
 */
package com.brivirix.hd3.data.conversation

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.model.FocusedInbox
import com.brivirix.hd3.domain.model.MailboxInfo
import com.brivirix.hd3.domain.model.MessageFromOtherFolders
import com.brivirix.hd3.domain.model.SearchMode
import com.brivirix.hd3.domain.model.VirtualMailbox
import com.brivirix.hd3.domain.model.virtual.Account
import com.brivirix.hd3.domain.model.virtual.Conversation
import com.rework.foundation.model.ai.AiEmailStatusSelector

/**
 * Turns the newest message of each conversation, as a list query gives it, into the
 * conversation: with [withThreadMessage] its messages (from other folders too unless
 * [messageFromOtherFolders] hides them, never copies in search folders unless
 * [includeSearchFolder]), their count, drafts, read and flag state.
 */
class ConversationRemapped(
    private val account: Account?,
    private val accountEmails: List<String>,
    private val mailboxInfos: List<MailboxInfo>?,
    private val mailboxId: Long,
    private val searchMode: SearchMode,
    private val messageFromOtherFolders: MessageFromOtherFolders,
    private val focusedInbox: FocusedInbox,
    private val withThreadMessage: Boolean,
    private val includeSearchFolder: Boolean,
    private val selector: AiEmailStatusSelector,
    private val domainFactory: DomainFactory
) {
    fun create(items: List<Conversation>): List<Conversation> {
        val infosByAccount = HashMap<Long, List<MailboxInfo>>()
        // Given infos serve every account; otherwise each account's list is fetched at most once
        // per create call.
        fun infos(accountId: Long) = mailboxInfos
            ?: infosByAccount.getOrPut(accountId) { domainFactory.mailboxRepository.getMailboxInfoByAccountKey(accountId) }
        return items.map { item ->
            if (!withThreadMessage || item.conversationId.isNullOrEmpty()) {
                // A row without thread loading or without a conversation stands for itself alone.
                return@map item.apply { numMessages = 1 }
            }
            val accountId = item.id.accountId
            val ids = domainFactory.messageRepository.getMessagesIdByConversationIdOrderAsc(item.id)
            val mailboxes = infos(accountId)
            // A mailbox missing from the infos gives a null type, which is never taken for a
            // search folder. A null account maps as the unified account.
            val messages = domainFactory.conversationRepository.findMessagesWithBridge(ids, accountId)
                .filter { info -> keep(mailboxes.firstOrNull { it.id == info.mailboxKey }?.type, info.mailboxKey) }
                .map { domainFactory.conversationRepository.messageMapper(account ?: Account.unifiedAccount, accountEmails, mailboxes, it, selector) }
            // When every message is filtered out, the row keeps its own fields and counts as one.
            if (messages.isEmpty()) return@map item.apply { numMessages = 1 }
            item.apply {
                this.messages = messages
                numMessages = messages.size
                numDrafts = messages.count { it.isDraft() }
                // Read and seen hold only when every message is, and flagged takes the highest
                // value: 0, 1, 0 gives 1.
                read = messages.all { it.read }
                seen = messages.all { it.seen }
                flagged = messages.maxOf { it.flagged }
                hasAttachments = messages.any { it.hasAttachments }
            }
        }
    }

    private fun keep(mailboxType: Int?, mailboxKey: Long): Boolean {
        // Search-folder copies are dropped only outside a search and when search folders aren't
        // asked for.
        if (!includeSearchFolder && searchMode == SearchMode.None && mailboxType == MailboxType.TYPE_SEARCH) return false
        // Other folders pass when shown or when the list is a virtual mailbox; otherwise only the
        // list's own mailbox passes.
        return messageFromOtherFolders == MessageFromOtherFolders.Show || VirtualMailbox.isVirtualMailbox(mailboxId) ||
            mailboxKey == mailboxId
    }
}
