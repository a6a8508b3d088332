/*
 * Handles a chat push from its nullable title, body and receive time, plus a data map.
 */
package com.brivirix.hd3.domain.chat

import android.content.Context

interface FcmNotificationHandler {
    fun notificationChat(context: Context, title: String?, body: String?, receivedTime: Long?, data: Map<String, String?>)
}
