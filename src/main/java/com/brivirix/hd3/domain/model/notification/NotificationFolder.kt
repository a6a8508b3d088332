/*
 * Pairs a Folder with its unread and unseen notification counts.
 */
package com.brivirix.hd3.domain.model.notification

import com.brivirix.hd3.domain.model.virtual.Folder

data class NotificationFolder(
    val folder: Folder,
    val unreadCount: Int,
    val unseenCount: Int
)
