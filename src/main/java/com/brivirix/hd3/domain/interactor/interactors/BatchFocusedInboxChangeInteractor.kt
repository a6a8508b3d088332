/*
 * Moves a list of messages to a focused inbox category for one account and returns the outcome
 * reported by a focused inbox manager created for that account on each call.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.model.FocusedInbox

class BatchFocusedInboxChangeInteractor(val domainFactory: DomainFactory) :
    ResultInteractor<BatchFocusedInboxChangeInteractor.Param, Boolean>() {
    private val accountRepo = domainFactory.accountRepository
    private val graphManager = domainFactory.graphManager

    override suspend fun doWork(params: Param): Boolean {
        // An unknown account id yields false before any manager is created.
        val account = accountRepo.getAccount(params.accountId) ?: return false
        val focusedInboxManager = domainFactory.createFocusedInboxManager(account)
        return focusedInboxManager.changeFocusInbox(params.messages, params.change)
    }

    data class Param(
        val accountId: Long,
        val messages: List<MessageEntity>,
        val change: FocusedInbox
    )
}
