/*
 * Collects the notifications flow in the given scope from construction on, writing each into a map
 * keyed by id. Writes and copies both lock the map, so a reader gets a snapshot that later
 * notifications don't change.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.model.notification.NotificationMap
import com.brivirix.hd3.domain.model.notification.NxNotification
import com.brivirix.hd3.domain.notification.NotificationStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * The notifications the app has shown (those [notifications] emits, as the app's notification
 * manager posts them), by notification id; a later one with the same id takes the place of the
 * first.
 */
class NotificationStoreImpl(scope: CoroutineScope, notifications: Flow<NxNotification>) : NotificationStore {
    private val map = NotificationMap()

    init {
        // Collection lasts as long as the scope; cancelling it stops all further updates.
        scope.launch { notifications.collect { synchronized(map) { map[it.id] = it } } }
    }

    /** A copy, in the order they were first shown. */
    override fun getNotificationMap(): NotificationMap = synchronized(map) { NotificationMap().apply { putAll(map) } }
}
