/*
 * Asks an API manager built for the workspace account to delete the forward rule. It runs on the
 * IO dispatcher and reports the outcome as a Boolean.
 */
package com.brivirix.hd3.domain.interactor.interactors.serverrule.forward

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteForwardRuleInteractor(
    val domainFactory: DomainFactory) : ResultInteractor<Long, Boolean>() {

    private val accountRepository by lazy { domainFactory.accountRepository}

    override suspend fun doWork(params: Long): Boolean =
        withContext(Dispatchers.IO) {
            try {
                // false covers both a missing workspace account and, below, any thrown exception.
                val account = accountRepository.workspaceAccountOrNull ?: return@withContext false
                val rendaVanApiManager = domainFactory.nFALManager.createRendaVanApiManager(account)
                rendaVanApiManager.deleteForwardRule()

            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
}
