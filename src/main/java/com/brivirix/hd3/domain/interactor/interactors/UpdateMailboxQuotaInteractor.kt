/*
 * Refreshes stored mailbox usage for personal-protocol accounts on the IO dispatcher. invoke looks
 * up each id and keeps matching accounts. Each account's engine retrieves its usages, which the
 * repository saves, and one change notification follows all updates.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateMailboxQuotaInteractor(private val domainFactory: DomainFactory) {
    private val accountRepository = domainFactory.accountRepository
    private val appChangeNotifier = domainFactory.appChangeNotifier

    suspend operator fun invoke(accounts: List<Long>): Boolean {
        return withContext(Dispatchers.IO) {
            // Ids with no stored account are dropped.
            val filterAccounts = accounts.mapNotNull {
                accountRepository.getAccount(it)
            }.filter {
                it.isPersonalProtocolType()
            }

            // Returns false without notifying when nothing qualifies.
            if (filterAccounts.isEmpty()) {
                return@withContext false
            }

            filterAccounts.forEach {
                updateMailboxQuota(it)
            }

            // Sent once, after every account is saved.
            appChangeNotifier.notifyMailboxQuotaChanged()
            true
        }
    }

    private fun updateMailboxQuota(account: AccountEntity): Boolean {
        if (!account.isPersonalProtocolType()) return false
        val emailEngine = domainFactory.getOrCreateEngine(account)
        val items = emailEngine.retrieveMailboxUsages(account.id)
        accountRepository.updateMailboxUsages(account, items)
        return true
    }
}
