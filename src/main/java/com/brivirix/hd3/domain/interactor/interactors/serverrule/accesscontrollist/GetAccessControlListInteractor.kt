/*
 * Fetches the access control list for the workspace account on the IO dispatcher, passing the
 * optional type straight to an API manager built for that account. A missing account or any thrown
 * exception yields an empty list, so callers never see an error from this call.
 */
package com.brivirix.hd3.domain.interactor.interactors.serverrule.accesscontrollist

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.repository.AccountRepository
import com.rework.foundation.model.mailbox.RendaVanAcl
import com.rework.foundation.model.mailbox.RendaVanAclType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetAccessControlListInteractor(
    val domainFactory: DomainFactory
) : ResultInteractor<@JvmSuppressWildcards RendaVanAclType?, List<RendaVanAcl>>() {
    /**
     * Resolved lazily, so the repository is read from the factory on the first doWork call rather
     * than at construction.
     */
    private val accountRepository: AccountRepository by lazy { domainFactory.accountRepository }

    override suspend fun doWork(params: RendaVanAclType?): List<RendaVanAcl> = withContext(Dispatchers.IO) {
        return@withContext try {
            val account = accountRepository.getWorkspaceAccountOrNull() ?: return@withContext emptyList()
            val manager = domainFactory.nFALManager.createRendaVanApiManager(account)
            manager.getAccessControlList(params)
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }
}
