/*
 * Updates an existing forward rule on the server. Param pairs the rule id with its new data, and
 * both go to an API manager built for the workspace account, on the IO dispatcher. Null comes back
 * when there is no workspace account or the call throws.
 */
package com.brivirix.hd3.domain.interactor.interactors.serverrule.forward

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.rework.foundation.model.mailbox.RendaVanForwardRule
import com.rework.foundation.model.mailbox.RendaVanForwardRuleData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateForwardRuleInteractor(
    val domainFactory: DomainFactory) : ResultInteractor<UpdateForwardRuleInteractor.Param, RendaVanForwardRule?>() {

    private val accountRepository by lazy { domainFactory.accountRepository}

    override suspend fun doWork(params: Param): RendaVanForwardRule? =
        withContext(Dispatchers.IO) {
            try {
                val account = accountRepository.workspaceAccountOrNull ?: return@withContext null
                val rendaVanApiManager = domainFactory.nFALManager.createRendaVanApiManager(account)
                rendaVanApiManager.updateForwardRule(params.id, params.data)

            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

    /**
     * Bundles the id and the data into the single params value that ResultInteractor passes to
     * doWork.
     */
    data class Param(val id: Long, val data: RendaVanForwardRuleData)
}
