/*
 * Updates one access control entry, chosen by id, through an API manager created for the current
 * workspace account, running on the IO dispatcher. It returns the updated entry, or null when
 * there is no workspace account or the call throws; thrown errors are logged and printed, not
 * rethrown.
 */
package com.brivirix.hd3.domain.interactor.interactors.serverrule.accesscontrollist

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.manager.AppChangeNotifier
import com.brivirix.hd3.domain.repository.AccountRepository
import com.rework.foundation.model.mailbox.RendaVanAcl
import com.rework.foundation.model.mailbox.RendaVanAclData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateAccessControlListInteractor(
    val domainFactory: DomainFactory
) : ResultInteractor<UpdateAccessControlListInteractor.Param, RendaVanAcl?>() {
    private val appChangeNotifier: AppChangeNotifier = domainFactory.appChangeNotifier
    private val accountRepository: AccountRepository by lazy { domainFactory.accountRepository }

    override suspend fun doWork(params: UpdateAccessControlListInteractor.Param): RendaVanAcl? = withContext(Dispatchers.IO) {
        return@withContext try {
            val account = accountRepository.getWorkspaceAccountOrNull() ?: return@withContext null
            val manager = domainFactory.nFALManager.createRendaVanApiManager(account)
            manager.updateAccessControlList(params.id, params.data)
        } catch (e: Exception) {
            LogTimber.wtf(e)
            e.printStackTrace()
            null
        }
    }

    /**
     * Bundles the entry id with its new data so that the single-parameter interactor contract can
     * carry both values.
     */
    data class Param(
        val id: Long,
        val data: RendaVanAclData
    )
}
