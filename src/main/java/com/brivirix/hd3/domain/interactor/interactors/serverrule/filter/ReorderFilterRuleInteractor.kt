/*
 * Reorders the workspace account's server filter rules on the IO dispatcher by getting the account
 * from the lazily fetched repository, building an API manager for it and passing the id list to
 * that manager.
 */
package com.brivirix.hd3.domain.interactor.interactors.serverrule.filter

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.repository.AccountRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends the rule ids to the server in the order given and returns the manager's result.
 */
class ReorderFilterRuleInteractor(
    val domainFactory: DomainFactory
) : ResultInteractor<List<Long>, Boolean>() {


    private val accountRepository: AccountRepository by lazy {
        domainFactory.accountRepository
    }

    override suspend fun doWork(params: List<Long>): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // A missing workspace account returns false without contacting the server, which
                // is the same value as a failed call.
                val account = accountRepository.getWorkspaceAccountOrNull()
                    ?: return@withContext false
                val manager = domainFactory.nFALManager.createRendaVanApiManager(account)
                // Unlike the update interactor, this sends no server-rule change notification
                // after reordering.
                manager.reorderFilterRule(params)
            } catch (ignore: Exception) {
                // Any exception from the lookup, manager creation or reorder call is printed and
                // turned into false rather than rethrown.
                ignore.printStackTrace()
                return@withContext false
            }
        }
    }
}
