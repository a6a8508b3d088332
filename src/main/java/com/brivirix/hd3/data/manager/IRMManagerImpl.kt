/*
 * Both calls go through DomainFactory each time: a refresh asks the account's engine for a sync,
 * and a removal checks the stored message before clearing.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.manager.IRMManager

/**
 * Information rights management (Exchange's rights-protected mail): the templates come with the
 * account's sync, and a message's protection is kept in its IRM fields.
 */
class IRMManagerImpl(private val factory: DomainFactory) : IRMManager {

    /** Asks the account's engine to sync, which brings the server's current IRM templates; 0 when asked, -1 without the account. */
    override fun refreshIRM(accountId: Long): Int {
        val account = factory.accountRepository.getAccount(accountId) ?: return -1
        // getOrCreateEngine makes the engine if needed. The 0 returned means only that the sync
        // was requested, not that templates arrived.
        factory.getOrCreateEngine(account).nxRequestSyncPending(accountId)
        return 0
    }

    /** Clears the message's IRM fields (MessageRepository.updateMessageRMInfo); false when it has none. */
    override fun removeProtection(messageId: Long): Boolean {
        val messages = factory.messageRepository
        // A missing message and an empty irmId both return false without writing anything.
        if (messages.getMessage(messageId)?.irmId.isNullOrEmpty()) return false
        // True only when the repository reports at least one row changed.
        return messages.updateMessageRMInfo(messageId) > 0
    }
}
