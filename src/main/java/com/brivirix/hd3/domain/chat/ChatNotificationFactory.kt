/*
 * Builds chat notifications either from a ChatParent or from raw object, comment and reaction
 * fields. Only the ChatParent overload may return null.
 */
package com.brivirix.hd3.domain.chat

import android.content.Context
import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.model.chat.ChatNotificationType

interface ChatNotificationFactory {
    /**
     * Both overloads get an isForegroundRoom predicate over a notification type, a Long and a
     * String.
     */
    fun createNotification(context: Context, chatParent: ChatParent, isForegroundRoom: (ChatNotificationType, Long, String) -> Boolean): ChatBaseNotification?
    fun createNotification(context: Context, objectType: String?, commentId: String?, reactionType: String?, isForegroundRoom: (ChatNotificationType, Long, String) -> Boolean): ChatBaseNotification

    fun showSoriNotification(context: Context, data: Map<String, String?>)
}
