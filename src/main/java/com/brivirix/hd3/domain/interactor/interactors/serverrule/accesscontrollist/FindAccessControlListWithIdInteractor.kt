/*
 * Fetches, as a list, the access control list entries for the given id for the current workspace
 * account, calling the server on the IO dispatcher.
 */
package com.brivirix.hd3.domain.interactor.interactors.serverrule.accesscontrollist

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.repository.AccountRepository
import com.rework.foundation.model.mailbox.RendaVanAcl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FindAccessControlListWithIdInteractor(
    val domainFactory: DomainFactory
): ResultInteractor<Long, List<RendaVanAcl>>() {

    private val appChangeNotifier = domainFactory.appChangeNotifier

    private val accountRepository: AccountRepository by lazy {
        domainFactory.accountRepository
    }

    override suspend fun doWork(
        params: Long
    ): List<RendaVanAcl> {
        return withContext(Dispatchers.IO) {
            try {
                // Both a missing workspace account and a thrown exception give an empty list, so
                // to the caller a failure looks the same as a lookup with no matches.
                val account = accountRepository.getWorkspaceAccountOrNull() ?: return@withContext emptyList()
                val manager = domainFactory.nFALManager.createRendaVanApiManager(account)
                manager.findAccessControlListWithId(params)
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
        }
    }
}
