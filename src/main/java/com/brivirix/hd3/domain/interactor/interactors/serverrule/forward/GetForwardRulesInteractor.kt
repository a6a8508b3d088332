/*
 * Fetches the forward rule for the workspace account through an API manager built for that
 * account, on the IO dispatcher. The result is a single nullable rule, not a list.
 */
package com.brivirix.hd3.domain.interactor.interactors.serverrule.forward

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.rework.foundation.model.mailbox.RendaVanForwardRule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetForwardRulesInteractor(
    val domainFactory: DomainFactory) : ResultInteractor<Unit, RendaVanForwardRule?>() {

    private val accountRepository by lazy { domainFactory.accountRepository}

    override suspend fun doWork(params: Unit): RendaVanForwardRule? =
        withContext(Dispatchers.IO) {
            try {
                val account = accountRepository.workspaceAccountOrNull ?: return@withContext null
                val rendaVanApiManager = domainFactory.nFALManager.createRendaVanApiManager(account)
                rendaVanApiManager.getForwardRules()

            } catch (e: Exception) {
                // The exception is printed and swallowed, so callers get null both for a failed
                // call and for a missing account.
                e.printStackTrace()
                null
            }
        }
}
