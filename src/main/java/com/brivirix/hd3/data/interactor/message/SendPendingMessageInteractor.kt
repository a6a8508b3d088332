/*
 * Triggers sending for the account that owns an attachment's message: the message found by
 * messageKey gives the account key, the cached protocol type selects the engine, and the engine
 * sends mail for the whole account rather than for this one message.
 */
package com.brivirix.hd3.data.interactor.message

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.consts.AccountProtocolType
import com.brivirix.hd3.domain.repository.AccountRepository
import com.brivirix.hd3.domain.repository.MessageRepository

class SendPendingMessageInteractor(val domainFactory: DomainFactory) {
    private val messageRepository: MessageRepository = domainFactory.messageRepository
    private val accountRepository: AccountRepository = domainFactory.accountRepository

    operator fun invoke(attachment: AttachmentEntity) {
        // A missing message ends the call silently, with nothing sent.
        val message = messageRepository.getMessage(attachment.messageKey) ?: return
        val cache = accountRepository.getAccountCache(message.accountKey)
        val protocolType = AccountProtocolType.getProtocolString(cache.accountProtocolType)
        val engine = domainFactory.getOrCreateEngine(protocolType)

        engine.sendMail(message.accountKey)
    }
}
