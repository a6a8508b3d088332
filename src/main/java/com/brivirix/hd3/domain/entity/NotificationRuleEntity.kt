package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.model.notification.NotificationRuleAction
import com.brivirix.hd3.domain.model.notification.NotificationType
import com.brivirix.hd3.domain.model.notification.RuleType

/**
 * A stored notification rule: the settings ([action]) for one kind of notification ([kind]) of
 * the whole app, of one account ([accountId]) or of one folder ([NotificationRuleAction.folderId]),
 * as [type] says.
 */
data class NotificationRuleEntity(
    val type: RuleType,
    val kind: NotificationType,
    val accountId: Long,
    val action: NotificationRuleAction
) : RuleActionEntity
