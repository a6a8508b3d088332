/*
 * Sets or clears the important flag on messages, but only for accounts that pass
 * isGmailProtocolType. The invoke runs on Dispatchers.IO, resets the undo manager, applies the
 * action to each id inside executeTranslation, and ends with one notifyChangeAll.
 */
package com.brivirix.hd3.data.interactor.message.action

import com.brivirix.hd3.data.manager.BatchAppChangeNotifier
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.model.EmailAction
import com.brivirix.hd3.domain.model.MessageActionOption

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImportantMessageInteractor(
    private val domainFactory: DomainFactory
) {
    private val undoManager = domainFactory.emailUndoManager
    private val accountRepository = domainFactory.accountRepository
    /**
     * Built from three members of domainFactory and passed to each MessageActionInteractor created
     * in invoke. The same instance receives the final notifyChangeAll.
     */
    private val batchAppChangeNotifier = BatchAppChangeNotifier(
            domainFactory.messageRepository,
            domainFactory.mailboxRepository,
            domainFactory.appChangeNotifier
    )
    suspend operator fun invoke(
            accountId: Long,
            messageIds: Set<Long>,
            important: Boolean,
            option: MessageActionOption
    ): Unit = withContext(Dispatchers.IO) {
        // An unknown account id ends the call before anything changes.
        val account = accountRepository.getAccount(accountId) ?: return@withContext

        if (!account.isGmailProtocolType()) {
            return@withContext
        }

        val interactor = MessageActionInteractor(domainFactory, batchAppChangeNotifier)
        val action = EmailAction(
                important = important
        )

        undoManager.reset()

        domainFactory.executeTranslation {
            // There is no empty-set guard here, so an empty messageIds still resets undo state and
            // still sends a notification.
            messageIds.chunked(50).forEach { chunkMsgs ->
                chunkMsgs.forEach {
                    interactor(it, action, option)
                }
            }
        }
        batchAppChangeNotifier.notifyChangeAll()
    }
}
