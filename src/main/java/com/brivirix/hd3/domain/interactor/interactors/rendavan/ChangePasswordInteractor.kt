/*
 * Changes the app password of the workspace account through an API manager built for that account,
 * and reports the outcome as a Boolean. A missing workspace account gives false, and so does any
 * caught exception, which is first logged through LogTimber.wtf.
 */
package com.brivirix.hd3.domain.interactor.interactors.rendavan

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.repository.AccountRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChangePasswordInteractor(private val domainFactory: DomainFactory) : ResultInteractor<ChangePasswordInteractor.Param, Boolean>() {
    private val accountRepository: AccountRepository by lazy {
        domainFactory.accountRepository
    }

    override suspend fun doWork(params: Param): Boolean = withContext(Dispatchers.IO) {
        try {
            val account = accountRepository.getWorkspaceAccountOrNull() ?: return@withContext false
            val manager = domainFactory.nFALManager.createRendaVanApiManager(account)
            // The Boolean that changeAppPassword returns is passed back unchanged as the
            // interactor's result.
            manager.changeAppPassword(params.oldPassword, params.newPassword)
        } catch (e: Exception) {
            LogTimber.wtf(e)
            false
        }
    }

    data class Param(val oldPassword: String, val newPassword: String)
}
