/*
 * Declares building a FocusedInboxSyncManager for one mailbox, and a suspending change of a
 * sender's FocusedInbox value that reports success as a Boolean.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.FocusedInbox

interface PriorityEmailChecker {

    fun createPrioritySyncManager(mailbox: MailboxEntity): FocusedInboxSyncManager

    suspend fun changeInboxPriority(sender: String, change: FocusedInbox): Boolean
}
