/*
 * Moves a message between focused inbox states. It loads the account and the message by id, builds
 * a focused inbox manager for that account and returns whatever the manager's change reports. A
 * missing account or message returns false before any manager is built.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.model.FocusedInbox
import com.brivirix.hd3.domain.model.FocusedInboxMoveOption
import com.brivirix.hd3.domain.repository.AccountRepository
import com.brivirix.hd3.domain.repository.MessageRepository

class FocusedInboxChangeInteractor(
    val domainFactory: DomainFactory
) : ResultInteractor<FocusedInboxChangeInteractor.Param, Boolean>() {
    private val accountRepo = domainFactory.accountRepository
    private val messageRepo = domainFactory.messageRepository

    override suspend fun doWork(params: Param): Boolean {
        val account = accountRepo.getAccount(params.accountId) ?: return false
        val message = messageRepo.getMessage(params.messageId) ?: return false
        // A new manager is created on each call and bound to this account.
        val focusedInboxManager = domainFactory.createFocusedInboxManager(account)

        return focusedInboxManager.changeFocusInbox(message, params.change, params.option)
    }

    data class Param(
        val accountId: Long,
        val messageId: Long,
        val change: FocusedInbox,
        val option: FocusedInboxMoveOption)
}
