/*
 * Declares one source from which callers obtain the current NotificationMap.
 */
package com.brivirix.hd3.domain.notification

import com.brivirix.hd3.domain.model.notification.NotificationMap

interface NotificationStore {
    fun getNotificationMap(): NotificationMap
}
