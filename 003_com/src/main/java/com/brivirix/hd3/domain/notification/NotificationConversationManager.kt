package com.brivirix.hd3.domain.notification

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.CategoryEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.virtual.Conversation
import com.brivirix.hd3.domain.model.virtual.Folder
import com.brivirix.hd3.domain.notification.rule.NotificationSettingCallback
import com.brivirix.hd3.domain.preference.AccountPreference

/**
 * Builds the conversation filter and rule lookup for one folder of one account.
 */
class NotificationConversationManager(
    private val domainFactory: DomainFactory,
    private val account: AccountEntity,
    private val accountPreferences: AccountPreference,
    private val folder: Folder,
    private val categories: List<CategoryEntity>,
    private val mailboxMap: Map<Long, MailboxEntity?>,
    private val ruleMailboxIds: List<Long>
) {
    /**
     * Label filtering applies only to Gmail-protocol accounts on non-VIP folders; all other cases
     * keep every conversation.
     */
    val collector: ConversationCollector = if (account.isGmailProtocolType() && !folder.isVip) {
        GmailConversationCollector(
            domainFactory,
            account,
            accountPreferences,
            folder,
            categories,
            mailboxMap,
            ruleMailboxIds
        )
    } else {
        BaseConversationCollector()
    }

    fun collectConversations(cursor: List<Conversation>): List<Conversation> {
        return collector.collect(cursor)
    }

    /**
     * A new EmailNotificationRule is built on each call, so the account default setting is fetched
     * again every time.
     */
    fun findRule(newMailboxes: String?): NotificationSettingCallback {
        val rule = EmailNotificationRule(domainFactory, account, accountPreferences)
        return rule.find(folder, newMailboxes)
    }
}
