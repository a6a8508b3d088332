/*
 * Carries a folder id with its unread and unseen counts.
 */
package com.brivirix.hd3.domain.model.notification

data class NotificationFolderId(
    val id: Long,
    val unreadCount: Int,
    val unseenCount: Int
)
