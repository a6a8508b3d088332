/*
 * Ties a rule-bearing label to its mailbox key and rule action. Folder matching compares the key
 * only and ignores the sync id argument.
 */
package com.brivirix.hd3.domain.notification

import com.brivirix.hd3.domain.model.notification.NotificationRuleAction

data class GmailNotificationData(
    private val mailboxKey: Long,
    val category: CategoryInfo,
    val ruleAction: NotificationRuleAction?,
) {

    fun isSameFolderId(folderId: Long, syncId: String?): Boolean {
        if (mailboxKey == folderId) {
            return true
        }
        return false
    }
}
