/*
 * Changes the inbox priority for a sender on one account, looking the account up by id and
 * delegating to a focused-inbox manager built for it.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.model.FocusedInbox
import com.brivirix.hd3.domain.repository.AccountRepository

class PriorityInboxChangeInteractor(
    val domainFactory: DomainFactory
) : ResultInteractor<PriorityInboxChangeInteractor.Param, Boolean>() {
    private val accountRepo: AccountRepository = domainFactory.accountRepository

    override suspend fun doWork(params: Param): Boolean {
        // An unknown accountId yields false without creating a manager.
        val account = accountRepo.getAccount(params.accountId) ?: return false
        // A new manager is created per call; its Boolean result is returned unchanged.
        return domainFactory
            .createFocusedInboxManager(account)
            .changeInboxPriority(params.sender, params.change)
    }

    /**
     * Identifies the account, the sender address and the target FocusedInbox value.
     */
    data class Param(
        val accountId: Long,
        val sender: String,
        val change: FocusedInbox
    )
}
