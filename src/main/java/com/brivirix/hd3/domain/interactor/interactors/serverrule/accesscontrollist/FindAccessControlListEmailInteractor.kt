/*
 * Looks up an access control list entry by email address for the current workspace account,
 * running the server lookup on the IO dispatcher.
 */
package com.brivirix.hd3.domain.interactor.interactors.serverrule.accesscontrollist

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.repository.AccountRepository
import com.rework.foundation.model.mailbox.RendaVanAcl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FindAccessControlListEmailInteractor(
    val domainFactory: DomainFactory
): ResultInteractor<String, RendaVanAcl?>() {

    private val appChangeNotifier = domainFactory.appChangeNotifier

    private val accountRepository: AccountRepository by lazy {
        domainFactory.accountRepository
    }

    override suspend fun doWork(
        params: String
    ): RendaVanAcl? {
        // The manager is built anew on every call, from whichever account the repository reports
        // at that moment.
        return withContext(Dispatchers.IO) {
            try {
                // Returns null without a server call when no workspace account exists; an
                // exception is printed and also yields null.
                val account = accountRepository.getWorkspaceAccountOrNull() ?: return@withContext null
                val manager = domainFactory.nFALManager.createRendaVanApiManager(account)
                manager.findAccessControlListWithEmail(params)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
