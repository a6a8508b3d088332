/*
 * Provides noSupportInboxManager, a shared FocusedInboxSyncManager that does nothing. Both flags
 * are false, all three sync steps return 0, fillFocusedInfo leaves messages untouched, and
 * inboxClassify returns an empty map for any sender set.
 */
@file:JvmName("FocusedInboxSyncManagerKt")

package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.focused.InboxClassify

val noSupportInboxManager = object : FocusedInboxSyncManager {
    override val isNeedToSync: Boolean get() = false

    override val isSupport: Boolean get() = false

    override fun beginSync() = 0

    override fun progressSync() = 0

    override fun endSync() = 0

    override fun fillFocusedInfo(messages: List<MessageEntity>) {

    }

    override fun inboxClassify(sender: Set<String>): Map<String, InboxClassify> {
        return emptyMap()
    }
}
