/*
 * Creates a server filter rule for the workspace account through a newly built API manager on the
 * IO dispatcher, then signals a server rule change. It returns the created rule, or null on
 * failure.
 */
package com.brivirix.hd3.domain.interactor.interactors.serverrule.filter

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.manager.AppChangeNotifier
import com.brivirix.hd3.domain.repository.AccountRepository
import com.rework.foundation.model.mailbox.RendaVanFilterRule
import com.rework.foundation.model.mailbox.RendaVanFilterRuleData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CreateFilterRuleInteractor(
    val domainFactory: DomainFactory
) : ResultInteractor<@JvmSuppressWildcards RendaVanFilterRuleData, RendaVanFilterRule?>() {
    private val appChangeNotifier: AppChangeNotifier = domainFactory.appChangeNotifier
    private val accountRepository: AccountRepository by lazy { domainFactory.accountRepository }

    override suspend fun doWork(params: RendaVanFilterRuleData): RendaVanFilterRule? = withContext(Dispatchers.IO) {
        val result = try {
            // A missing account returns straight out of withContext, so no change notification is
            // sent in that case.
            val account = accountRepository.getWorkspaceAccountOrNull() ?: return@withContext null
            val manager = domainFactory.nFALManager.createRendaVanApiManager(account)
            manager.createFilterRule(params)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // Sits after the try, so it also fires when creation threw and the result is null.
        appChangeNotifier.notifyServerRuleChange()
        return@withContext result
    }
}
