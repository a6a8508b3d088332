/*
 * Asks the engine to get a message's header, then reads the stored header from the repository. The
 * call runs on the caller's thread.
 */
package com.brivirix.hd3.data.interactor.message

import com.brivirix.hd3.domain.DomainFactory

class MessageHeaderInteractor(
    private val domainFactory: DomainFactory
) {
    operator fun invoke(param: Param): String? {
        // The !! throws NullPointerException for an unknown account id.
        val account = domainFactory.accountRepository.getAccount(param.accountId)!!
        val engine = domainFactory.getOrCreateEngine(account)
        val status = engine.nxGetMessageHeader(param.accountId, param.messageId)
        if (!status) return null

        return domainFactory.messageRepository.getMessage(param.messageId)?.messageHeader
    }

    data class Param(val accountId: Long, val messageId: Long)
}
