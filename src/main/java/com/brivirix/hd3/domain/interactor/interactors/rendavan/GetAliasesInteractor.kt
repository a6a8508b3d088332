/*
 * Fetches the workspace account's aliases from the remote API on the IO dispatcher, turning both a
 * missing account and any thrown exception into an empty list.
 */
package com.brivirix.hd3.domain.interactor.interactors.rendavan

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.rework.foundation.model.mailbox.RendaVanAlias
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetAliasesInteractor(val domainFactory: DomainFactory) :
    ResultInteractor<Unit, List<RendaVanAlias>>() {

    private val accountRepository by lazy {
        domainFactory.accountRepository
    }

    override suspend fun doWork(params: Unit): List<RendaVanAlias> {
        return withContext(Dispatchers.IO) {
            try {
                // A null account ends the block early with an empty list, so callers cannot tell
                // it apart from an account that has no aliases.
                val account = accountRepository.getWorkspaceAccountOrNull() ?: return@withContext emptyList()
                val mailService = domainFactory.nFALManager.createRendaVanApiManager(account)
                mailService.getAliases()
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
        }
    }
}
