/*
 * Creates an access control list entry on the server for the current workspace account. It runs
 * the call on the IO dispatcher and returns the manager's result.
 */
package com.brivirix.hd3.domain.interactor.interactors.serverrule.accesscontrollist

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.repository.AccountRepository
import com.rework.foundation.model.mailbox.RendaVanAcl
import com.rework.foundation.model.mailbox.RendaVanAclData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CreateAccessControlListInteractor(
    val domainFactory: DomainFactory
): ResultInteractor<RendaVanAclData, RendaVanAcl?>() {

    private val appChangeNotifier = domainFactory.appChangeNotifier

    /**
     * Lazy, so the repository is first taken from the factory when doWork runs, on the IO
     * dispatcher.
     */
    private val accountRepository: AccountRepository by lazy {
        domainFactory.accountRepository
    }

    override suspend fun doWork(
        params: RendaVanAclData
    ): RendaVanAcl? {
        return withContext(Dispatchers.IO) {
            try {
                // With no workspace account the block ends early with null. A thrown exception
                // also yields null, so callers cannot tell these two cases apart.
                val account = accountRepository.getWorkspaceAccountOrNull() ?: return@withContext null
                val manager = domainFactory.nFALManager.createRendaVanApiManager(account)
                manager.createAccessControlList(params)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
