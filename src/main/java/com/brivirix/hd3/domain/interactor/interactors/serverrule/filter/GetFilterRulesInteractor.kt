/*
 * Loads the workspace account's filter rules from the server on the IO dispatcher, creating a
 * fresh API manager from the domain factory on every call. A missing account and any thrown
 * exception both yield an empty list, so callers see a failure the same way as having no rules.
 */
package com.brivirix.hd3.domain.interactor.interactors.serverrule.filter

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.repository.AccountRepository
import com.rework.foundation.model.mailbox.RendaVanFilterRule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetFilterRulesInteractor(
    val domainFactory: DomainFactory
) : ResultInteractor<Unit, List<RendaVanFilterRule>>() {

    /**
     * Resolved on first use inside doWork, not when the interactor is constructed.
     */
    private val accountRepository: AccountRepository by lazy {
        domainFactory.accountRepository
    }


    override suspend fun doWork(params: Unit): List<RendaVanFilterRule> {
        return withContext(Dispatchers.IO) {
            try {
                val account = accountRepository.getWorkspaceAccountOrNull()
                    ?: return@withContext emptyList()
                val manager = domainFactory.nFALManager.createRendaVanApiManager(account)
                manager.getFilterRules()
            } catch (ignore: Exception) {
                ignore.printStackTrace()
                return@withContext emptyList()
            }
        }
    }
}
