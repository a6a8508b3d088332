/*
 * Reports whether a chat room exists for a given primary id, but only for an account that is found
 * and passes its compliance check. A missing account, a failed check or an absent room all give
 * false.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.chat.ChatAppManager
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.repository.AccountRepository

class FindChatRoomInteractor(domainFactory: DomainFactory) : ResultInteractor<FindChatRoomInteractor.Param, Boolean>() {
    private val accountRepo = domainFactory.accountRepository
    private val chatApiManager = domainFactory.nFALManager.getChatApiManager()

    override suspend fun doWork(params: Param): Boolean {
        val account = accountRepo.getAccount(params.accountId) ?: return false
        if (!account.isCompliance()) {
            return false
        }
        val chatRoom = chatApiManager.findChatRoomByPrimaryId(params.primaryId)
        val primaryId = chatRoom?.primaryId
        // A room whose primaryId is null, empty or only whitespace counts as not found, because
        // this null-safe comparison is true only for a non-blank id.
        return primaryId?.isNotBlank() == true
    }

    data class Param(val accountId: Long, val primaryId: String)
}
