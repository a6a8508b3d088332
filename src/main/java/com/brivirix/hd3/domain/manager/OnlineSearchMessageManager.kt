/*
 * Declares a suspending online search into a search folder, with a matching call that clears that
 * folder's results.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.SearchParams
import com.brivirix.hd3.domain.model.virtual.Account

interface OnlineSearchMessageManager {
    suspend fun clearSearchResult(
        account: Account,
        searchFolder: MailboxEntity
    )

    /**
     * loadMore picks between a fresh search and the next page; the nullable Boolean result allows
     * a third outcome besides true and false.
     */
    suspend fun onlineSearch(
        account: Account,
        searchFolder: MailboxEntity,
        searchParams: SearchParams,
        loadMore: Boolean
    ): Boolean?
}
