/*
 * Turns a server id into a local message id for one account. The account's engine searches for the
 * message first, and the repository is read only when that search reports success. A failed search
 * or any exception gives -1.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.repository.MessageRepository
import com.brivirix.hd3.domain.service.IEngineService

class ShowEmailFromTaskInteractor constructor(
        private val domainFactory: DomainFactory,
        private val messageRepository: MessageRepository
) : ResultInteractor<ShowEmailFromTaskInteractor.Param, Long>() {

    override suspend fun doWork(params: Param): Long {
        val serverId = params.serverId
        try {
            val engineService : IEngineService = domainFactory.getOrCreateEngine(params.account)
            val added = engineService.findMessage(params.account.id, serverId)
            if (added) {
                // The repository lookup runs only after the engine reports the message as found,
                // so it depends on that search having finished.
                return messageRepository.getMessageIdByServerId(params.account, serverId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return -1L
    }


    data class Param(
            val account: AccountEntity,
            val serverId: String
    )
}
