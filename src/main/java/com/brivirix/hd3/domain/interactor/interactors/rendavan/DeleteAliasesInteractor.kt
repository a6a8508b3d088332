/*
 * Deletes a server-side alias for the workspace account. Only when the server reports success does
 * it drop the matching entry from the stored send-as list. Returns the server's result, or false
 * when there is no workspace account or when an exception is caught.
 */
package com.brivirix.hd3.domain.interactor.interactors.rendavan

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.model.SendMailAs
import com.brivirix.hd3.domain.repository.AccountRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteAliasesInteractor(val domainFactory: DomainFactory) : ResultInteractor<Long, Boolean>() {
    private val accountRepository: AccountRepository by lazy {
        domainFactory.accountRepository
    }

    /**
     * params is the server's alias id; it goes to deleteAlias and matches the stored entry's
     * serverId for the local removal.
     */
    override suspend fun doWork(params: Long): Boolean = withContext(Dispatchers.IO) {
        try {
            val account = accountRepository.getWorkspaceAccountOrNull() ?: return@withContext false
            val manager = domainFactory.nFALManager.createRendaVanApiManager(account)
            val result = manager.deleteAlias(params)
            val list = account.sendMailAsList.toMutableList()

            if (result) {
                // Only Internal entries can match. The Long id is compared as its decimal string,
                // so 42 matches the serverId "42".
                list.removeIf { (it as? SendMailAs.Internal)?.serverId == params.toString() }
                accountRepository.updateSendMailAs(account.id, list)
            }

            result
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
