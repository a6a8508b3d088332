/*
 * Syncs signatures when the vendor supports it. After a successful sync it can reset an account's
 * new-signature key to the repository's default, and then it notifies listeners of the change. An
 * unsupported vendor does nothing, and a failed sync skips both the key update and the
 * notification.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.manager.AppChangeNotifier
import com.brivirix.hd3.domain.manager.SignatureSyncManager
import com.brivirix.hd3.domain.repository.AccountRepository

class SignatureSyncInteractor constructor(
    private val domainFactory: DomainFactory
) {
    private val signatureSyncManager: SignatureSyncManager = domainFactory.signatureSyncManager
    private val accountRepository: AccountRepository = domainFactory.accountRepository
    private val appChangeNotifier: AppChangeNotifier = domainFactory.appChangeNotifier

    fun doWork(params: Param) {
        if (!domainFactory.vendor.supportSignatureSync) {
            return
        }

        val syncResult = signatureSyncManager.syncItems()

        // The key is changed only when the sync succeeded, an account was given and the caller
        // asked for the change. A null account just skips this step, but the notification below
        // still fires.
        if (syncResult && params.account != null && params.changeSignature) {
            val defaultSignatureKey = accountRepository.getDefaultSignatureId()
            if (params.account.newSignatureKey != defaultSignatureKey) {
                LogTimber.i("signature sync : change default signature %d", defaultSignatureKey)
                accountRepository.updateNewSignatureKey(params.account, defaultSignatureKey)
            }
        }

        if (syncResult) {
            appChangeNotifier.notifySignatureChange()
        }

    }

    data class Param(
        val account: AccountEntity?,
        val changeSignature: Boolean
    )
}
