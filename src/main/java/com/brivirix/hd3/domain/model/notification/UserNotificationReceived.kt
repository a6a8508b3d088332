/*
 * Pairs a notification id with the action type and an optional option identifier.
 */
package com.brivirix.hd3.domain.model.notification

data class UserNotificationReceived(
    val notificationId: NotificationId,
    val optionIdentifier: String?,
    val actionType: UserNotificationActionType,
)
