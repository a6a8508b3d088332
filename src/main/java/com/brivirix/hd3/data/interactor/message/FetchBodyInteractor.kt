/*
 * Finds the message's account, asks the message which kind of fetch it needs and enqueues the
 * matching fetch command, then requests a pending sync on the account's engine. All of this runs
 * on the IO dispatcher. An unknown account or a None fetch type ends the call before any sync
 * request.
 */
package com.brivirix.hd3.data.interactor.message

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.model.RequestFetchType
import com.brivirix.hd3.domain.model.virtual.ConversationMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchBodyInteractor(
    private val domainFactory: DomainFactory
) {
    private val commandRepository = domainFactory.easCommandRepository
    private val accountRepository = domainFactory.accountRepository

    suspend operator fun invoke(message: ConversationMessage) = withContext(Dispatchers.IO) {

        // An unknown account id ends the call with nothing enqueued and no sync requested.
        val account = accountRepository.getAccount(message.accountId) ?: return@withContext

        // Each enqueue branch passes the same account, mailbox and message ids.
        when (message.checkFetchBody()) {
            RequestFetchType.None -> {
                // Returning here also skips the sync request at the end.
                return@withContext
            }
            RequestFetchType.Body -> {
                commandRepository.enqueueToFetch(message.accountId, message.mailboxId, message.id)
            }
            RequestFetchType.Mime -> {
                 commandRepository.enqueueToFetchMime(message.accountId, message.mailboxId, message.id)
            }
            RequestFetchType.Calendar -> {
                commandRepository.enqueueToFetchCalendar(message.accountId, message.mailboxId, message.id)
            }
            RequestFetchType.ShareCalendarInvite -> {
                commandRepository.enqueueToFetchSharedCalendarInvite(message.accountId, message.mailboxId, message.id)
            }
            RequestFetchType.SMime -> {
                // Nothing is enqueued; only the pending sync is requested
            }
        }

        // Reached for every fetch type except None; the engine is taken from the factory or
        // created there for this account.
        val engine = domainFactory.getOrCreateEngine(account)
        engine.nxRequestSyncPending(account.id)
    }
}
