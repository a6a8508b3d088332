/*
 * Runs a server search on the IO dispatcher through the engine for the account's protocol, passing
 * the search folder's id. A new search first empties the folder; loading more keeps the earlier
 * results.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.AccountProtocolType
import com.brivirix.hd3.domain.manager.OnlineSearchMessageManager
import com.brivirix.hd3.domain.model.SearchParams
import com.brivirix.hd3.domain.model.virtual.Account
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Searches an account's server through its engine; the results are stored in the search folder.
 */
class OnlineSearchMessageManagerImpl(private val factory: DomainFactory) : OnlineSearchMessageManager {

    override suspend fun clearSearchResult(account: Account, searchFolder: MailboxEntity) = withContext(Dispatchers.IO) {
        factory.messageRepository.deleteMessageByMailboxId(searchFolder.id, account.isEws)
    }

    /**
     * True when the server found messages, false when it found none, null when the search failed.
     */
    override suspend fun onlineSearch(account: Account, searchFolder: MailboxEntity, searchParams: SearchParams, loadMore: Boolean): Boolean? =
        withContext(Dispatchers.IO) {
            if (!loadMore) {
                clearSearchResult(account, searchFolder)
            }
            // The engine is chosen by the account's protocol string.
            val engine = factory.getOrCreateEngine(AccountProtocolType.getProtocolString(account.protocolType))
            val count = engine.searchMessages(account.id, searchParams, searchFolder.id)
            // A negative count gives null, 0 gives false and 3 gives true.
            if (count < 0) null else count > 0
        }
}
