/*
 * Filters Gmail conversations down to those whose notification belongs to the current folder. For
 * each conversation it decodes the category index into label entities and keeps the labels whose
 * mailbox is syncable and has a positive sync interval. It gathers the kept labels that carry
 * notification rules separately, and may add an inbox category derived from the account's primary
 * types. It then picks one winning label, preferring non-inbox labels or the lowest rule sequence,
 * and keeps the conversation only when that label matches the folder. Rule lookups are cached for
 * the duration of one collect call.
 */
package com.brivirix.hd3.domain.notification

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.CategoryEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.SystemLabel
import com.brivirix.hd3.domain.model.VirtualMailbox
import com.brivirix.hd3.domain.model.notification.NotificationRuleAction
import com.brivirix.hd3.domain.model.virtual.Conversation
import com.brivirix.hd3.domain.model.virtual.Folder
import com.brivirix.hd3.domain.preference.AccountPreference
import com.brivirix.hd3.domain.repository.RuleRepository

class GmailConversationCollector(
    private val factory: DomainFactory,
    private val account: AccountEntity,
    private val accountPreferences: AccountPreference,
    private val folder: Folder,
    private val categories: List<CategoryEntity>,
    private val mailboxMap: Map<Long, MailboxEntity?>,
    private val ruleMailboxIds: List<Long>,
) : ConversationCollector {
    private val ruleRepository: RuleRepository = factory.ruleRepository

    override fun collect(cursor: List<Conversation>): List<Conversation> {
        val items = arrayListOf<Conversation>()
        // Rule actions by mailbox key, scoped to a single collect call.
        val cacheRuleMap = linkedMapOf<Long, NotificationRuleAction?>()

        for (conv in cursor) {
            // Decodes the conversation's category index into label entities, resolved against the
            // account's categories.
            val categoryIndexList = CategoryEntity.getCategoryIndexList(conv.categoryIndex)
            val categoryList = CategoryEntity.categoryIndexToCategory(categoryIndexList, categories)
            // Rule items are kept labels whose mailbox has a rule, plus possibly the inbox
            // category. Candidates are every label that passed the sync filters.
            val exceptedRuleCategoryItems = arrayListOf<GmailNotificationData>()
            val notificationCategoryItems = arrayListOf<CategoryInfo>()

            for (category in categoryList) {
                // Labels that SystemLabel excludes never count, either as candidates or as rule
                // items.
                if (SystemLabel.isExceptNotificationSystemLabel(category.syncId)) {
                    continue
                }

                val mailboxKey = category.mailboxId
                val mailbox = mailboxMap[mailboxKey]
                // A key that is missing from mailboxMap or mapped to null is skipped, as is a
                // mailbox that is not syncable or has a zero or negative interval.
                if (mailbox == null || !mailbox.isSyncable || mailbox.syncInterval <= 0) {
                    continue
                }

                val categoryInfo = CategoryInfo(category.syncId, category.mailboxId)
                notificationCategoryItems.add(categoryInfo)

                if (ruleMailboxIds.contains(mailboxKey)) {
                    // The repository is queried on the first use of a key in this call, and found
                    // actions are reused for later conversations. A null result is not stored, so
                    // that key is looked up again for each later conversation carrying it.
                    val action = if (!cacheRuleMap.containsKey(mailboxKey)) {
                        val a = ruleRepository.findRuleActionByFolderId(mailboxKey)
                        if (a != null) {
                            cacheRuleMap[mailboxKey] = a!!
                        }
                        a
                    } else {
                        cacheRuleMap[mailboxKey]
                    }

                    exceptedRuleCategoryItems.add(
                        GmailNotificationData(mailboxKey, categoryInfo, action)
                    )
                }
            }

            // The inbox category step runs only when the map holds a syncable mailbox of type 0.
            val isInboxSyncable = mailboxMap.isInboxSyncable()
            if (isInboxSyncable) {
                val types = accountPreferences.gmailPrimaryTypes
                // This is Primary or a specific category label. It is null when the conversation
                // lacks the inbox label or no primary types are configured.
                val inboxCategoryLabel = categoryList.findInboxCategoryType(types)
                if (inboxCategoryLabel != null) {
                    // The category's virtual mailbox id becomes the key compared against the
                    // folder id below.
                    val inboxCategoriesMailboxKey = VirtualMailbox.getVirtualMailboxId(
                        account.id,
                        inboxCategoryLabel.mailboxType
                    )
                    val categoryInfo = CategoryInfo(inboxCategoryLabel.value, inboxCategoriesMailboxKey)
                    var canAddInboxCategory = true
                    // With no rule items, the category is added only if the inbox label itself
                    // survived the sync filters as a candidate. When rule items exist, it is added
                    // regardless.
                    if (exceptedRuleCategoryItems.isEmpty()) {
                        if (notificationCategoryItems.firstOrNull { SystemLabel.isInbox(it.syncId) } == null) {
                            canAddInboxCategory = false
                        }
                    }

                    if (canAddInboxCategory) {
                        notificationCategoryItems.add(categoryInfo)
                        // The inbox category joins the rule items even when its rule lookup
                        // returns null, so the branch below with no rule items is reached only
                        // when this step added nothing. Example: a conversation with INBOX and one
                        // user label, no rules and Primary yields a single rule item, so it is
                        // kept only in the Primary virtual folder.
                        exceptedRuleCategoryItems.add(
                            GmailNotificationData(
                                inboxCategoriesMailboxKey,
                                categoryInfo,
                                ruleRepository.findRuleActionByFolderId(inboxCategoriesMailboxKey)
                            )
                        )
                    }
                }
            }

            if (exceptedRuleCategoryItems.isEmpty()) {
                if (notificationCategoryItems.isNotEmpty()) {
                    // A single candidate keeps the conversation whatever the current folder is.
                    if (notificationCategoryItems.size == 1) {
                        items.add(conv)
                    } else {
                        // With several candidates, the first non-inbox label wins, or else the
                        // first candidate. The conversation is kept when the winner's key equals
                        // the folder id or, for a virtual key, its sync id equals the folder's
                        // server id.
                        var foundCategory: CategoryInfo? = null
                        for (category in notificationCategoryItems) {
                            if (!SystemLabel.isInbox(category.syncId)) {
                                foundCategory = category
                                break
                            }
                        }

                        if (foundCategory == null) {
                            foundCategory = notificationCategoryItems[0]
                        }

                        if (foundCategory!!.isSameFolderId(folder.id, folder.serverId)) {
                            items.add(conv)
                        }
                    }
                }
            } else {
                // A single rule item is compared by mailbox key only, and its category sync id is
                // not consulted.
                if (exceptedRuleCategoryItems.size == 1) {
                    val foundRuleCategory = exceptedRuleCategoryItems[0]
                    if (foundRuleCategory.isSameFolderId(folder.id, folder.serverId)) {
                        items.add(conv)
                    }
                } else {
                    // When sequences are equal, including when every action is null, the non-inbox
                    // preference decides, and the match uses the category's virtual-aware
                    // comparison.
                    val isSamePriority = isSamePriority(exceptedRuleCategoryItems)
                    if (isSamePriority) {
                        var foundCategory: CategoryInfo? = null

                        for (ruleCategory in exceptedRuleCategoryItems) {
                            val category = ruleCategory.category
                            if (!SystemLabel.isInbox(category.syncId)) {
                                foundCategory = category
                                break
                            }
                        }

                        if (foundCategory == null) {
                            foundCategory = exceptedRuleCategoryItems[0].category
                        }

                        if (foundCategory.isSameFolderId(folder.id, folder.serverId)) {
                            items.add(conv)
                        }
                    } else {
                        // With differing sequences, the lowest one wins and is compared by mailbox
                        // key only.
                        val item = findHighPriority(exceptedRuleCategoryItems)
                        if (item.isSameFolderId(folder.id, folder.serverId)) {
                            items.add(conv)
                        }
                    }
                }
            }
        }

        return items
    }

    private fun findHighPriority(exceptedRuleCategoryItems: List<GmailNotificationData>): GmailNotificationData {
        // Int.MIN_VALUE marks that nothing has been seen yet, and a null action counts as
        // Int.MAX_VALUE, so any rule beats no rule. Example: sequences 3, null, 1 pick the item
        // with 1, and ties keep the earliest item.
        var minSeq = Int.MIN_VALUE
        var foundRuleCategory: GmailNotificationData? = null

        for (item in exceptedRuleCategoryItems) {
            val ruleAction = item.ruleAction
            val seq = ruleAction?.sequence ?: Int.MAX_VALUE
            if (minSeq == Int.MIN_VALUE || minSeq > seq) {
                minSeq = seq
                foundRuleCategory = item
            }
        }

        return foundRuleCategory ?: exceptedRuleCategoryItems[0]
    }

    /**
     * Every item must share one sequence, with null actions read as Int.MAX_VALUE. Example: 2 and
     * 2 give true, while 2 and null give false, and zero or one item gives true.
     */
    private fun isSamePriority(exceptedRuleCategoryItems: List<GmailNotificationData>): Boolean {
        var firstSeq = Int.MIN_VALUE
        for (item in exceptedRuleCategoryItems) {
            val ruleAction = item.ruleAction

            val seq = ruleAction?.sequence ?: Int.MAX_VALUE
            if (firstSeq == Int.MIN_VALUE) {
                firstSeq = seq
            } else {
                if (firstSeq != seq) {
                    return false
                }
            }
        }

        return true
    }
}
