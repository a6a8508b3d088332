/*
 * Sends an edited filter rule, identified by id, to the server for the workspace account on the IO
 * dispatcher, and returns what the manager gives back, or null. After an attempted update, whether
 * it succeeds or throws, listeners are told that server rules changed. When there is no workspace
 * account, it returns early without that notice.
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

class UpdateFilterRuleInteractor(
    val domainFactory: DomainFactory
) : ResultInteractor<UpdateFilterRuleInteractor.Param, RendaVanFilterRule?>() {

    data class Param(
        val id: Long,
        val data: RendaVanFilterRuleData
    )

    /**
     * Fetched eagerly at construction, unlike the lazily resolved repository below.
     */
    private val appChangeNotifier: AppChangeNotifier = domainFactory.appChangeNotifier

    private val accountRepository: AccountRepository by lazy {
        domainFactory.accountRepository
    }

    override suspend fun doWork(params: Param): RendaVanFilterRule? {
        return withContext(Dispatchers.IO) {
            val rule = try {
                val account = accountRepository.getWorkspaceAccountOrNull()
                    ?: return@withContext null
                val manager = domainFactory.nFALManager.createRendaVanApiManager(account)
                manager.updateFilterRule(params.id, params.data)
            } catch (ignore: Exception) {
                ignore.printStackTrace()
                null
            }
            appChangeNotifier.notifyServerRuleChange()
            rule
        }
    }
}
