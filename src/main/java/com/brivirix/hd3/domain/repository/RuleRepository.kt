/*
 * Declares the storage contract for notification rules. Rule actions are read and written by
 * unique rule id, by mailbox key and by account key. Results come back either as stored
 * RuleActionEntity values or as NotificationRuleAction models. Most calls are synchronous;
 * observableRuleActionByUniqueId alone wraps its result in an RxJava Maybe, so a subscriber gets
 * at most one value.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.RuleActionEntity
import com.brivirix.hd3.domain.model.MailboxInfo
import com.brivirix.hd3.domain.model.notification.NotificationRuleAction
import com.brivirix.hd3.domain.model.notification.NotificationType
import com.brivirix.hd3.domain.model.notification.NotificationViewType
import com.brivirix.hd3.domain.notification.rule.NotificationSettingCallback
import com.brivirix.hd3.domain.preference.AccountPreference
import io.reactivex.Maybe

interface RuleRepository {
    /**
     * The nullable String result lets callers tell a missing mapping apart, while the reverse
     * lookup, findRuleActionId, returns a plain Long.
     */
    fun findUniqueRuleId(actionRuleId: Long): String?

    fun findRuleActionId(uniqueRuleId: Long): Long

    fun getRuleActionByRuleId(uniqueRuleId: Long): RuleActionEntity?

    fun updateRule(uniqueRuleId: Long, action: RuleActionEntity?)

    fun deleteRule(uniqueRuleId: Long)

    /**
     * The deprecation annotation makes every call site show a deprecation warning.
     */
    @Deprecated(message = "No Used")
    fun replaceRule(uniqueRuleId: Long, action: RuleActionEntity?)

    fun findRuleConditionByMailboxKey(mailboxKey: Long): Long

    /**
     * The action is nullable here, as in updateRule and replaceRule, so callers may pass null.
     */
    fun replaceFolderRule(mailboxKey: Long, action: RuleActionEntity?)

    fun deleteFolderRule(mailboxKey: Long)

    fun findRuleMailboxIds(accountKey: Long): List<Long>

    fun findRuleIds(accountKey: Long): List<Long>

    /**
     * There are two overloads; the second adds a nullable newMailboxes string next to the folder
     * id.
     */
    fun findRuleActionByFolderId(id: Long): NotificationRuleAction?

    fun findRuleActionByFolderId(id: Long, newMailboxes: String?): NotificationRuleAction?

    fun getRuleFolderNames(accountId: Long, mailboxes: List<MailboxInfo>): String?

    fun findRuleActionsByAccountId(accountId: Long): List<NotificationRuleAction>

    fun findRuleActionByUniqueId(uniqueRuleId: Long): NotificationRuleAction?

    fun updateAccountRule(mailboxId: Long)

    fun saveOrUpdateRule(mailboxId: Long, uniqueRuleId: Long)

    fun isRuleDefaultAccountByMailboxId(type: NotificationType, mailboxKey: Long): Boolean

    /**
     * The element type is Int?, so the list of kinds may hold null entries.
     */
    fun findRuleActionsByAppKind(types: List<Int?>): List<NotificationRuleAction>

    /**
     * The callback is built from the type, view type, optional account preferences and a rule id,
     * and the return type is never null.
     */
    fun getNotificationSettingCallback(type: NotificationType, viewType: NotificationViewType, accountPreferences: AccountPreference?, ruleId: Long): NotificationSettingCallback

    fun observableRuleActionByUniqueId(ruleId: Long): Maybe<NotificationRuleAction>

    fun saveRule(ruleAction: RuleActionEntity)
}
