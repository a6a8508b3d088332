/*
 * Pulls fresh mailbox info for the workspace account from the remote API and stores it through the
 * account repository, reporting success as a Boolean; all work runs on the IO dispatcher.
 */
package com.brivirix.hd3.domain.interactor.interactors.rendavan

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RefreshMailboxInfoInteractor(val domainFactory: DomainFactory) :
    ResultInteractor<Unit, Boolean>() {

    private val accountRepository by lazy {
        domainFactory.accountRepository
    }

    override suspend fun doWork(params: Unit): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val account = accountRepository.getWorkspaceAccountOrNull() ?: return@withContext false
                val mailService = domainFactory.nFALManager.createRendaVanApiManager(account)
                val mailboxInfo = mailService.mailboxInfo()
                // Runs only after the fetch returns, so a failed fetch leaves stored info
                // untouched and yields false.
                accountRepository.updateMailboxInfo(account, mailboxInfo)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }
}
