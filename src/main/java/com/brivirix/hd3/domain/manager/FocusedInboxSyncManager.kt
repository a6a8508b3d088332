/*
 * Declares focused-inbox syncing as beginSync, progressSync and endSync, each returning an Int. It
 * also covers filling focused info into messages and classifying senders into a map keyed by
 * sender.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.focused.InboxClassify

interface FocusedInboxSyncManager {

    val isNeedToSync: Boolean

    val isSupport: Boolean

    fun beginSync(): Int

    fun progressSync(): Int

    fun endSync(): Int

    fun fillFocusedInfo(messages: List<MessageEntity>)

    fun inboxClassify(sender: Set<String>): Map<String, InboxClassify>
}
