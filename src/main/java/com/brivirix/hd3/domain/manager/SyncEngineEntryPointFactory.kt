/*
 * Declares creation of a SyncEngineEntryPointer, either from an account entity or from an account
 * id paired with an Android account.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity

/**
 * For Sync Engine
 */
interface SyncEngineEntryPointFactory {

    fun create(account: AccountEntity) : SyncEngineEntryPointer

    fun create(accountId: Long, account: android.accounts.Account) : SyncEngineEntryPointer
}
