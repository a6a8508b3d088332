/*
 * Deletes a server filter rule by its Long id for the workspace account on the IO dispatcher, then
 * signals a server rule change. It returns the manager's success flag.
 */
package com.brivirix.hd3.domain.interactor.interactors.serverrule.filter

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.manager.AppChangeNotifier
import com.brivirix.hd3.domain.repository.AccountRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteFilterRuleInteractor(
    val domainFactory: DomainFactory
) : ResultInteractor<@JvmSuppressWildcards Long, Boolean>() {
    private val appChangeNotifier: AppChangeNotifier = domainFactory.appChangeNotifier
    private val accountRepository: AccountRepository by lazy { domainFactory.accountRepository }

    override suspend fun doWork(params: Long): Boolean = withContext(Dispatchers.IO) {
        val isSuccess = try {
            // With no account this yields false without notifying, because this return leaves
            // withContext before the notify call.
            val account = accountRepository.getWorkspaceAccountOrNull() ?: return@withContext false
            val manager = domainFactory.nFALManager.createRendaVanApiManager(account)
            manager.deleteFilterRule(params)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        // Also reached when deletion threw, so listeners hear of a change even when isSuccess is
        // false.
        appChangeNotifier.notifyServerRuleChange()
        return@withContext isSuccess
    }
}
