/*
 * Declares requests for sync and mail-send work: direct pushes, pending syncs by account entity or
 * Android account, named sync requests and fetches, sending mail and retries, outbox syncs, engine
 * actions, parallel sync and resync, and cancelling sync or send work by a Long key.
 */
package com.brivirix.hd3.domain.manager

import android.content.Context
import android.os.Bundle
import com.brivirix.hd3.domain.entity.AccountEntity

interface SyncJobCreator {

    fun directPush(bundle: Bundle)

    fun syncPending(account: AccountEntity)

    fun syncPending(account: AccountEntity, extra: Bundle)

    fun directSyncPending(androidAccount: android.accounts.Account)

    fun syncPending(
        account: android.accounts.Account,
        mailboxKind: Int,
        extras: Bundle
    )

    fun requestSync(accountEmail: String, action: String, extra: Bundle)

    fun requestFetch(extra: Bundle)

    fun sendMail(
        context: Context,
        accountId: Long,
        msgId: Long
    )

    fun sendMailJob(action: String?, extra: Bundle)

    fun syncOutbox(context: Context, account: android.accounts.Account)

    /**
     * Unlike syncOutbox, the account here may be null.
     */
    fun syncOutboxImmediately(context: Context, account: android.accounts.Account?)

    fun syncEngine(action: String, bundle: Bundle)

    fun cancelSync(key: Long)

    fun cancelSendMail(key: Long)

    fun sendMailRetry(context: Context, account: android.accounts.Account)

    fun parallelSync(account: AccountEntity, mailboxKind: Int)

    fun requestResync(extra: Bundle)
}
