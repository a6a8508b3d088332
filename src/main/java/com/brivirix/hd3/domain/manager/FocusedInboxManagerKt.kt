/*
 * Provides noInboxManager, a shared FocusedInboxManager that reports FocusedServiceType.Unsupport.
 * Its flags are 0, every check and change returns false, and both sync factories hand back
 * noSupportInboxManager, which does nothing. getUi is the one member that throws, so it must not
 * be reached on this object.
 */
@file:JvmName("FocusedInboxManagerKt")

package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.FocusedInbox
import com.brivirix.hd3.domain.model.FocusedInboxMoveOption
import com.brivirix.hd3.domain.model.FocusedInboxUi
import com.brivirix.hd3.domain.model.FocusedServiceType

val noInboxManager = object : FocusedInboxManager {
    override val isShowUi: Boolean get() = false

    override fun getType() = FocusedServiceType.Unsupport

    override fun getExtraFlags() = 0

    // Throws whatever NPDebug.shouldNotBeHere() returns instead of producing a UI value, which
    // matches isShowUi being false.
    override fun getUi(): FocusedInboxUi {
        throw NPDebug.shouldNotBeHere()
    }

    override fun checkFocusedInbox() = false

    override fun changeFocusInbox(message: MessageEntity, change: FocusedInbox, option: FocusedInboxMoveOption) = false

    override fun changeFocusInbox(messages: List<MessageEntity>, change: FocusedInbox) = false

    // changeInboxPriority and createPrioritySyncManager are required by PriorityEmailChecker.
    override suspend fun changeInboxPriority(sender: String, change: FocusedInbox): Boolean = false

    override fun createSyncManager(mailbox: MailboxEntity): FocusedInboxSyncManager {
        return noSupportInboxManager
    }

    override fun createPrioritySyncManager(mailbox: MailboxEntity): FocusedInboxSyncManager {
        return noSupportInboxManager
    }

    override fun checkSupport() = false

    override fun checkAccountSupport() = false
}
