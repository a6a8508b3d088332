/*
 * Creates a server-side forward rule for the workspace account. It builds an API manager for that
 * account and sends the rule data, all on the IO dispatcher. A null result means there was no
 * workspace account, or the call threw.
 */
package com.brivirix.hd3.domain.interactor.interactors.serverrule.forward

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.rework.foundation.model.mailbox.RendaVanForwardRule
import com.rework.foundation.model.mailbox.RendaVanForwardRuleData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CreateForwardRuleInteractor(
    val domainFactory: DomainFactory) : ResultInteractor<RendaVanForwardRuleData, RendaVanForwardRule?>() {

    private val accountRepository by lazy { domainFactory.accountRepository}

    override suspend fun doWork(params: RendaVanForwardRuleData): RendaVanForwardRule? =
        withContext(Dispatchers.IO) {
            try {
                // A missing workspace account ends the work with null before any API manager is
                // created.
                val account = accountRepository.workspaceAccountOrNull ?: return@withContext null
                val rendaVanApiManager = domainFactory.nFALManager.createRendaVanApiManager(account)
                rendaVanApiManager.createForwardRule(params)

            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
}
