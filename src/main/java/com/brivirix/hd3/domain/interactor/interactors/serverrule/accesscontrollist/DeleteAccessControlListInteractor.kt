/*
 * Deletes the access control list entry with the given id for the current workspace account. It
 * calls the server through an API manager on the IO dispatcher.
 */
package com.brivirix.hd3.domain.interactor.interactors.serverrule.accesscontrollist

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.repository.AccountRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteAccessControlListInteractor(
    val domainFactory: DomainFactory
): ResultInteractor<Long, Boolean>() {

    private val appChangeNotifier = domainFactory.appChangeNotifier

    private val accountRepository: AccountRepository by lazy {
        domainFactory.accountRepository
    }

    override suspend fun doWork(
        params: Long
    ): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // A missing workspace account and any exception both yield false, so a false
                // result alone does not say whether the server was reached.
                val account = accountRepository.getWorkspaceAccountOrNull() ?: return@withContext false
                val manager = domainFactory.nFALManager.createRendaVanApiManager(account)
                manager.deleteAccessControlList(params)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }
}
