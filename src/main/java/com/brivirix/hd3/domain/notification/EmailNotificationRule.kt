/*
 * Chooses the notification setting callback for a folder. A folder-specific rule action from the
 * rule repository is used when one exists. Otherwise the account's default incoming email setting
 * is returned. The default is fetched once, at construction, using the preferences' notification
 * rule id, so an existing instance does not see later preference changes. VIP folders are not
 * handled and throw.
 */
package com.brivirix.hd3.domain.notification

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.notification.NotificationRuleAction
import com.brivirix.hd3.domain.model.notification.NotificationType
import com.brivirix.hd3.domain.model.notification.NotificationViewType
import com.brivirix.hd3.domain.model.virtual.Folder
import com.brivirix.hd3.domain.notification.rule.FolderNotificationSettingCallback
import com.brivirix.hd3.domain.notification.rule.NotificationSettingCallback
import com.brivirix.hd3.domain.preference.AccountPreference
import com.brivirix.hd3.domain.repository.RuleRepository

class EmailNotificationRule(
    private val domainFactory: DomainFactory,
    account: AccountEntity,
    preferences: AccountPreference,
) {
    private val ruleRepository: RuleRepository = domainFactory.ruleRepository
    private val accountDefaultNotification: NotificationSettingCallback

    /**
     * Runs at construction and relies on ruleRepository being set above it, because property
     * initializers and init blocks run in declaration order.
     */
    init {
        accountDefaultNotification = ruleRepository.getNotificationSettingCallback(
            NotificationType.Incoming,
            NotificationViewType.Email,
            preferences,
            preferences.notificationRuleId
        )
    }

    fun find(folder: Folder, newMailboxes: String?): NotificationSettingCallback {
        if (folder.isVip) {
            throw NPDebug.notImplmented()
        }

        // newMailboxes is passed to the repository lookup unchanged, and a null result means the
        // folder has no rule.
        val rule = matchFolder(folder, newMailboxes)
        if (rule != null) {
            LogTimber.v("[rule] match folder action")
            return FolderNotificationSettingCallback(rule)
        }
        LogTimber.v("rule", "[rule] not match :" + folder.name)
        return accountDefaultNotification
    }

    private fun matchFolder(folder: Folder, newMailboxes: String?): NotificationRuleAction? {
        return ruleRepository.findRuleActionByFolderId(folder.id, newMailboxes)
    }

    private fun matchVip(folder: Folder, newMailboxes: String?): Int {
        return 0
    }
}
