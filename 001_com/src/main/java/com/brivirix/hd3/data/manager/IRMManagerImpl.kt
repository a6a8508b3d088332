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
        factory.getOrCreateEngine(account).nxRequestSyncPending(accountId)
        return 0
    }

    /** Clears the message's IRM fields; false when it has none. */
    override fun removeProtection(messageId: Long): Boolean {
        val message = factory.messageRepository.getMessage(messageId) ?: return false
        if (message.irmId.isNullOrEmpty()) return false
        message.irmId = null
        message.irmName = null
        message.irmDescription = null
        message.irmContentOwner = null
        message.irmExpiryDate = 0
        message.irmPolicyFlags = 0
        factory.messageRepository.update(message)
        return true
    }
}
