/*
 * Handles notification payloads as String maps and clears them per ChatParent.
 */
package com.brivirix.hd3.domain.chat

import com.brivirix.hd3.domain.entity.ChatParent

interface ChatBaseNotification {
    fun notificationItem(data: Map<String, String>)
    fun clearNotifications(chatParent: ChatParent)
}
