/*
 * Declares one read and one write of ChatNotification settings per ChatNotificationApp. The read
 * never returns null.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.model.chat.ChatNotificationApp
import com.brivirix.hd3.domain.model.notification.ChatNotification

interface ChatNotificationRepository {
    fun findChatAppNotification(chatApp: ChatNotificationApp): ChatNotification

    fun updateChatAppNotification(chatApp: ChatNotificationApp, chatNotification: ChatNotification)
}
