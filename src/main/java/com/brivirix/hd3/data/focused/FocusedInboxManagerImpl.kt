/*
 * Routes focused-inbox actions by the account's service type. The UI shows for any type but
 * Unsupport, message moves are written through the message repository, and sender rules go through
 * classify. For Rework, classify waits on the platform through nFALManager before changing local
 * mail. Only Rework gets a priority sync manager.
 */
package com.brivirix.hd3.data.focused

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.manager.FocusedInboxManager
import com.brivirix.hd3.domain.manager.FocusedInboxSyncManager
import com.brivirix.hd3.domain.manager.StringResId
import com.brivirix.hd3.domain.manager.noSupportInboxManager
import com.brivirix.hd3.domain.model.FocusedInbox
import com.brivirix.hd3.domain.model.FocusedInboxMoveOption
import com.brivirix.hd3.domain.model.FocusedInboxUi
import com.brivirix.hd3.domain.model.FocusedServiceType
import com.brivirix.hd3.domain.model.focused.InboxClassify

/**
 * The focused inbox of one account, as its focused service says: Graph's focused/other split or
 * the vendor's priority inbox (Rework), whose sender classification the vendor's platform keeps.
 * A change is written to the messages here; one for the sender's future mail also goes to the
 * platform (Rework). An account without a service changes nothing.
 */
class FocusedInboxManagerImpl(
    private val account: AccountEntity,
    private val factory: DomainFactory
) : FocusedInboxManager {
    private val messageRepository get() = factory.messageRepository

    /**
     * The actions below check this first, so an Unsupport account returns false and writes
     * nothing.
     */
    override val isShowUi: Boolean get() = getType() != FocusedServiceType.Unsupport

    override fun getType(): FocusedServiceType = account.focusedServiceType

    override fun getExtraFlags(): Int = account.extraFlags

    override fun getUi(): FocusedInboxUi =
        FocusedInboxUi(StringResId.UnsupportFocusedInbox, StringResId.ChangeFocusedInbox, StringResId.FocusedInboxOptionTitle)

    override fun checkFocusedInbox(): Boolean = isShowUi

    override fun changeFocusInbox(message: MessageEntity, change: FocusedInbox, option: FocusedInboxMoveOption): Boolean {
        if (!isShowUi) return false
        // The message moves first. A later platform refusal doesn't undo the move, though the call
        // then returns false.
        messageRepository.updateFocusInbox(message, change)
        val sender = message.fromAddress
        // A rule for future mail needs a sender; without one only this message moves and the
        // result is true.
        if (option == FocusedInboxMoveOption.ThisMessageAndFuture && !sender.isNullOrEmpty()) {
            return classify(sender, change)
        }
        return true
    }

    override fun changeFocusInbox(messages: List<MessageEntity>, change: FocusedInbox): Boolean {
        if (!isShowUi) return false
        // Bulk moves never set a rule for the senders.
        messageRepository.updateFocusInbox(messages.map { it.id }, change)
        return true
    }

    override suspend fun changeInboxPriority(sender: String, change: FocusedInbox): Boolean = isShowUi && classify(sender, change)

    /** The sender's mail moves to [change]; for Rework only once the platform has taken it. */
    private fun classify(sender: String, change: FocusedInbox): Boolean {
        // The platform is asked first, and if it refuses, local mail stays as it was. Graph
        // accounts skip this step.
        if (getType() == FocusedServiceType.Rework && !factory.nFALManager.changeInboxClassify(account, InboxClassify(sender, change))) {
            return false
        }
        // All of the sender's mail in the account moves, not only the given message.
        messageRepository.updateClassifyInbox(account, listOf(sender), change)
        return true
    }

    /**
     * Every type but Rework gets the no-op manager, Graph included.
     */
    override fun createSyncManager(mailbox: MailboxEntity): FocusedInboxSyncManager =
        if (getType() == FocusedServiceType.Rework) createPrioritySyncManager(mailbox) else noSupportInboxManager

    override fun createPrioritySyncManager(mailbox: MailboxEntity): FocusedInboxSyncManager =
        PriorityFocusedInboxSyncManager(account, mailbox, factory.nFALManager, factory)

    /** Whether the vendor's platform classifies this account's senders (its priority inbox). */
    override fun checkSupport(): Boolean = runCatching { factory.nFALManager.validAccountForClassify(account) }.getOrDefault(false)

    /**
     * checkSupport turns any platform exception into false. An account counts as supported when it
     * has a service type or the platform accepts it.
     */
    override fun checkAccountSupport(): Boolean = isShowUi || checkSupport()
}
