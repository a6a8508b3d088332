/*
 * Holds one account, uid and iCal text and, when invoked, passes them to
 * VCalendarManagerImpl.addEventToCalDAV.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.entity.AccountEntity

private class AddEventCoroutine(
    private val manager: VCalendarManagerImpl,
    private val account: AccountEntity,
    private val uid: String,
    private val iCalData: String
) {
    suspend operator fun invoke() {
        manager.addEventToCalDAV(account, uid, iCalData)
    }
}
