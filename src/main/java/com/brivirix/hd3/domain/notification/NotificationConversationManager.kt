/*
 * Builds the per-folder notification pipeline. Gmail-protocol accounts outside VIP folders get the
 * Gmail collector, and all others get the pass-through one. Each findRule call builds a fresh
 * EmailNotificationRule to resolve the setting callback. The manager also keeps, per account id, a
 * set of conversation ids recorded as deleted other than by mark-as-read, and initialize clears
 * the current account's set.
 */
package com.brivirix.hd3.domain.notification

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.CategoryEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.SystemLabel
import com.brivirix.hd3.domain.model.virtual.Conversation
import com.brivirix.hd3.domain.model.virtual.Folder
import com.brivirix.hd3.domain.notification.rule.NotificationSettingCallback
import com.brivirix.hd3.domain.preference.AccountPreference

/**
 * True only when the first mailbox found with type 0 is syncable. Null entries are skipped, and
 * when several mailboxes have type 0, only the first found is checked.
 */
fun Map<Long, MailboxEntity?>.isInboxSyncable(): Boolean {
    // mailbox type 0 is the inbox
    val inbox = values.find { it?.type == 0 }
    return inbox?.isSyncable == true
}

/**
 * Returns null when no primary types are configured or the list lacks the inbox label. It returns
 * Primary when no inbox category label is present or when that label's mailbox type is in
 * primaryTypes. Otherwise it returns the specific category label.
 */
fun List<CategoryEntity>.findInboxCategoryType(primaryTypes: List<Int>): SystemLabel? {
    if (primaryTypes.isEmpty()) {
        return null
    }

    val defaultInbox = find {
        SystemLabel.isInbox(it.syncId)
    } ?: return null

    val defaultInboxCategory = find {
        SystemLabel.isInboxCategory(it.syncId)
    }?.let { findLabel ->
        SystemLabel.toLabel(findLabel.syncId)
    }

    return when {
        defaultInboxCategory == null -> {
            SystemLabel.Primary
        }
        defaultInboxCategory.mailboxType in primaryTypes -> {
            SystemLabel.Primary
        }
        else -> {
            defaultInboxCategory
        }
    }
}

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
     * Chosen once, at construction, from the account's protocol and the folder's VIP flag.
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

    fun findRule(newMailboxes: String?): NotificationSettingCallback {
        // A new rule is built on each call, so the account default setting is read again every
        // time.
        val rule = EmailNotificationRule(domainFactory, account, accountPreferences)
        return rule.find(folder, newMailboxes)
    }

    /**
     * Keyed by account id, but each method touches only this manager's own account entry, creating
     * an empty set on first use.
     */
    private var mDeletedConversationsExceptForMarkAsRead = mutableMapOf<Long, MutableSet<Long>>()

    fun initialize() {
        val conversationIds = mDeletedConversationsExceptForMarkAsRead.getOrPut(account.id) {
            mutableSetOf()
        }
        conversationIds.clear()
    }

    fun addDeletedConversationExceptForMarkAsRead(conversationId: Long) {
        val conversationIds = mDeletedConversationsExceptForMarkAsRead.getOrPut(account.id) {
            mutableSetOf()
        }
        conversationIds.add(conversationId)
    }

    fun applyDeleteConversationsExceptForMarkAsRead() {
        val conversationIds = mDeletedConversationsExceptForMarkAsRead.getOrPut(account.id) {
            mutableSetOf()
        }
        if (conversationIds.isEmpty()) {
            return
        }
    }
}
