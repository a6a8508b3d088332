/*
 * Requests a mailbox sync by account and mailbox ids, optionally with the account entity and delay
 * and quick-sync flags.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity

interface DelayUpSyncManager {
    fun requestSync(account: AccountEntity, delaySync: Boolean, quickSync: Boolean, accountId: Long, mailboxId: Long)
    fun requestSync(accountId: Long, mailboxId: Long)
}
