/*
 * Turns the focus notification option on or off for one account by loading the account and passing
 * it to the repository's update call.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.interactor.Interactor
import com.brivirix.hd3.domain.repository.AccountRepository

class FocusNotificationOptionChangeInteractor(private val accountRepository: AccountRepository) :
    Interactor<FocusNotificationOptionChangeInteractor.Param>() {

    override suspend fun doWork(params: Param) {
        // An unknown account key ends the call silently, with no update made.
        val account = accountRepository.getAccount(params.accountKey) ?: return
        accountRepository.updateFocusNotificationOption(account, params.enable)
    }

    data class Param(val accountKey: Long, val enable: Boolean)
}
